/*
 * Lists FriendactivityBean items as rows that show only the bean's image from getActimage, loaded
 * by the adapter's own FinalBitmap. Rows are reused through convertView, with a ViewHolder kept in
 * each row's tag.
 */
package com.galvenia.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvenia.android.Bean.FriendactivityBean;
import com.galvenia.android.R;
import com.galvenia.android.tools.FinalBitmap;

import java.util.ArrayList;

public class CarNewInfoLvAdp extends BaseAdapter {

	private Context context;
	private ArrayList<FriendactivityBean> beans;
	private FinalBitmap bitmap;

	public CarNewInfoLvAdp(Context context,ArrayList<FriendactivityBean> carNewInfoBeans) {
		this.context = context;
		this.beans = carNewInfoBeans;
		bitmap = new FinalBitmap(context);
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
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
			view = View.inflate(context, R.layout.listview_carnewinfo, null);
			holder = new ViewHolder();
			holder.car_icon = (ImageView) view.findViewById(R.id.car_icon);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// While the list does not change between getCount and getView, position is below the list
		// size and the modulo returns it unchanged, e.g. 3 % 5 is 3; with an empty list getCount
		// is 0 and no row is requested.
		bitmap.display(holder.car_icon, beans.get(position%beans.size()).getActimage(), false);
		return view;
	}

	class ViewHolder {
		ImageView car_icon;
		TextView car_message_count,car_date,car_title;
	}
}
