/*
 * Holds the one ImageView of a cell so a recycled cell skips findViewById.
 */
package com.galvenia.android.adapter;

import android.widget.ImageView;

class ViewHolder {
	public ImageView image;
}
