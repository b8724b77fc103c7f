package com.galvenia.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvenia.android.Bean.FriendShangjiaBean;
import com.galvenia.android.R;
import com.galvenia.android.tools.FinalBitmap;

import java.util.ArrayList;

/**
 * Lists FriendShangjiaBean items, each row showing the bean's image, address and shangjia text. A
 * row is inflated only when convertView is null; its three views are looked up once and kept in a
 * ViewHolder tag, so reused rows skip findViewById.
 */
public class CarUsedLvAdp extends BaseAdapter {

	private Context context;
	private ArrayList<FriendShangjiaBean> beans;
	private FinalBitmap bitmap;

	public CarUsedLvAdp(Context context,ArrayList<FriendShangjiaBean> carUsedBeans) {
		this.context = context;
		this.beans = carUsedBeans;
		bitmap = new FinalBitmap(context);
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index, boxed, not the bean.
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
		// Only a new row needs lookups; a recycled row already carries its holder from an earlier
		// call.
		if (convertView == null) {
			view = View.inflate(context, R.layout.listview_carused, null);
			holder = new ViewHolder();
			holder.car_icon = (ImageView) view.findViewById(R.id.friend_icon);
			holder.car_address = (TextView) view.findViewById(R.id.friend_address);
			holder.car_shangjia = (TextView) view.findViewById(R.id.friend_shangjia);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// All three views are set on every call, so a reused row's old address and shangjia text
		// are replaced.
		bitmap.display(holder.car_icon, beans.get(position).getFriendimage(), false);
		holder.car_address.setText(beans.get(position).getFriendaddress());
		holder.car_shangjia.setText(beans.get(position).getFriendshangjia());
		return view;
	}

	class ViewHolder {
		ImageView car_icon;
		TextView car_price,car_address,car_shangjia,car_where;
	}
}
