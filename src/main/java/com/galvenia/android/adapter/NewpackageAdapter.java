package com.galvenia.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galvenia.android.Bean.NewpackageBean;
import com.galvenia.android.R;
import com.galvenia.android.tools.FinalBitmap;

import java.util.ArrayList;

/**
 * Shows NewpackageBean items as list rows, each filled only with the image from getNimage, loaded
 * by the adapter's FinalBitmap. Rows are inflated only when none is offered for reuse, and the
 * image view is found once and kept in the row's tag.
 */
public class NewpackageAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<NewpackageBean> beans;
	private FinalBitmap bitmap;

	public NewpackageAdapter(Context context,ArrayList<NewpackageBean> newpackageBeans) {
		this.context = context;
		this.beans = newpackageBeans;
		bitmap = new FinalBitmap(context);
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself rather than the bean.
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
			view = View.inflate(context, R.layout.listview_newpackageinfo, null);
			holder = new ViewHolder();
			holder.newpackage_icon = (ImageView) view.findViewById(R.id.newpackage_icon);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// The image is set on every call, for new and recycled rows alike, so a reused row is
		// pointed at the current bean's image.
		bitmap.display(holder.newpackage_icon, beans.get(position).getNimage(), false);
		
		return view;
	}

	class ViewHolder {
		ImageView newpackage_icon;
	}
}
