package com.galvenia.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galvenia.android.Bean.ClothingBean;
import com.galvenia.android.R;
import com.galvenia.android.tools.FinalBitmap;

import java.util.ArrayList;

/**
 * Fills a grid with one picture cell per ClothingBean, showing the image named by getCimage
 * through a FinalBitmap created with the adapter. getCount follows the list size, so a null list
 * fails there with a NullPointerException.
 */
public class CloGridViewAdp extends BaseAdapter {

	private Context context;
	private ArrayList<ClothingBean> clothingBeans;
	private FinalBitmap finalBitmap;

	public CloGridViewAdp(Context context, ArrayList<ClothingBean> clothingBeans) {
		this.context = context;
		this.clothingBeans = clothingBeans;
		finalBitmap = new FinalBitmap(context);
	}

	@Override
	public int getCount() {
		return clothingBeans.size();
	}

	@Override
	public Object getItem(int position) {
		// Hands back the position, not the ClothingBean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on each call; when convertView is given, it and its tagged holder
		// are used and this inflation is discarded.
		View view = View.inflate(context, R.layout.gridview_tabtwo_clothing, null);
		ViewHolder holder = null;
				
		if (convertView == null) {
			holder = new ViewHolder();
			holder.picture = (ImageView) view.findViewById(R.id.grid_clothing);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		finalBitmap.display(holder.picture, clothingBeans.get(position).getCimage(), false);

		return view;
	}

	class ViewHolder {
		ImageView picture;
	}
}
