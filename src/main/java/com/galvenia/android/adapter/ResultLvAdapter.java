package com.galvenia.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvenia.android.Bean.EveryIllgalBean;
import com.galvenia.android.R;

import java.util.List;

/**
 * Lists EveryIllgalBean records as text rows: description, money, a state line and a
 * date-plus-place line. Rows are reused through convertView, with the four TextViews kept in a
 * ViewHolder tag.
 */
public class ResultLvAdapter extends BaseAdapter {

	private Context context;
	private List<EveryIllgalBean> beans;

	public ResultLvAdapter(Context context, List<EveryIllgalBean> beans) {
		this.context = context;
		this.beans = beans;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index, not the EveryIllgalBean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if (convertView == null) {
			view = View.inflate(context, R.layout.listview_carillegalinfo, null);
			holder = new ViewHolder();
			holder.info = (TextView) view.findViewById(R.id.car_ille_info);
			holder.money = (TextView) view.findViewById(R.id.car_ille_money);
			holder.state = (TextView) view.findViewById(R.id.car_ille_time_state);
			holder.timeplace = (TextView) view.findViewById(R.id.car_ille_time_place);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		holder.info.setText(beans.get(position).getDescription());
		holder.money.setText(beans.get(position).getMoney());
		// Wraps the state between a label and a suffix, e.g. a getStateInfo of "X" gives "状态：X处理".
		holder.state.setText("状态：" + beans.get(position).getStateInfo() + "处理");
		// Joins date and jiedao with one space, e.g. "D" and "J" give "D J"; a null part is
		// written as "null" by string concatenation.
		holder.timeplace.setText(beans.get(position).getDate() + " " + beans.get(position).getJiedao());
		return view;
	}

	class ViewHolder {
		TextView money, state, timeplace, info;
	}
}
