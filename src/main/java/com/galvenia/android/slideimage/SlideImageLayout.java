/*
 * Makes one ImageView per banner page and keeps them in an array so the selected dot can be moved
 * later. A caller sizes the array with setCircleImageLayout, makes each dot with
 * getCircleImageLayout, may wrap it with getLinearLayout, then calls setPageIndex as pages change.
 */
package com.galvenia.android.slideimage;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galvenia.android.R;

/**
 * Builds the banner's dots: one per page, the current page's dot marked as selected.
 */
public class SlideImageLayout {
	private Context context;
	/**
	 * Filled slot by slot by getCircleImageLayout; setPageIndex walks every slot, so each index
	 * from 0 to size-1 needs its dot before that call.
	 */
	private ImageView[] circleImageViews;

	public SlideImageLayout(Context context) {
		this.context = context;
	}

	public void setCircleImageLayout(int size) {
		circleImageViews = new ImageView[size];
	}

	/**
	 * The dot of page index; the first page starts selected.
	 */
	public ImageView getCircleImageLayout(int index) {
		ImageView imageView = new ImageView(context);
		imageView.setBackgroundResource(index == 0 ? R.drawable.dot_selected : R.drawable.dot_none);
		circleImageViews[index] = imageView;
		return imageView;
	}

	/**
	 * Wraps a dot in a layout that gives it width x height pixels and a gap on each side.
	 */
	public View getLinearLayout(View view, int width, int height) {
		LinearLayout linerLayout = new LinearLayout(context);
		// A quarter of the dot's width goes on each side, so a 20 px dot gets 5 px left and right
		// and neighbouring dots sit 10 px apart.
		linerLayout.setPadding(width / 4, 0, width / 4, 0);
		linerLayout.addView(view, new LinearLayout.LayoutParams(width, height));
		return linerLayout;
	}

	public void setPageIndex(int index) {
		for (int i = 0; i < circleImageViews.length; i++) {
			circleImageViews[i].setBackgroundResource(i == index ? R.drawable.dot_selected : R.drawable.dot_none);
		}
	}
}
