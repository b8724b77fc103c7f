/*
 * Feeds a grid with one image view per drawable id. New cells get a fixed layout, and recycled
 * cells only have their image swapped, so scrolling creates no extra views.
 */
package com.galvenia.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Grid adapter showing one drawable per cell, from the resource ids it is given.
 */
public class PictureAdapter extends BaseAdapter {

	private int[] images;
	private Context context;

	public PictureAdapter(int[] images, Context context) {
		this.images = images;
		this.context = context;
	}

	@Override
	public int getCount() {
		// An empty array gives zero cells, and the array is held by reference rather than copied.
		return images.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the drawable id.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			// Cells are 120dp high and as wide as their column.
			imageView = new ImageView(context);
			// Example: at density 2.0 a cell is 240 px high.
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					(int) (120 * context.getResources().getDisplayMetrics().density)));
			// FIT_XY stretches the drawable to the cell, so its aspect ratio is not kept.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			imageView = (ImageView) convertView;
		}
		// Set on recycled views too, so each cell always shows images[position].
		imageView.setImageResource(images[position]);
		return imageView;
	}
}
