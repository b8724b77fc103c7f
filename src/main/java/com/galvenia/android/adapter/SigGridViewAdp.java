package com.galvenia.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galvenia.android.Bean.SightBean;
import com.galvenia.android.R;
import com.galvenia.android.tools.FinalBitmap;

import java.util.ArrayList;

/**
 * Fills a grid with one picture cell per SightBean, loading each image from getSimage through a
 * FinalBitmap made when the adapter is built.
 */
public class SigGridViewAdp extends BaseAdapter {

	private Context context;
	private ArrayList<SightBean> sightBeans;
	private FinalBitmap finalBitmap;

	public SigGridViewAdp(Context context, ArrayList<SightBean> sightBeans) {
		this.context = context;
		this.sightBeans = sightBeans;
		finalBitmap = new FinalBitmap(context);
	}

	@Override
	public int getCount() {
		return sightBeans.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives the index back, boxed, instead of the SightBean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated before the reuse test; a non-null convertView is returned in its place,
		// together with the holder stored in its tag.
		View view = View.inflate(context, R.layout.gridview_tabtwo_sight, null);
		ViewHolder holder = null;
				
		if (convertView == null) {
			holder = new ViewHolder();
			holder.picture = (ImageView) view.findViewById(R.id.grid_sight);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// Set on every call so a recycled cell shows the current bean's image.
		finalBitmap.display(holder.picture, sightBeans.get(position).getSimage(), false);

		return view;
	}

	class ViewHolder {
		ImageView picture;
	}
}
