/*
 * Pages through FriendcartuiBean images, one ImageView per page, and opens WebViewActivity with
 * the bean's link when a page is tapped. The pager creates pages with instantiateItem and removes
 * them with destroyItem; the view itself serves as the page key.
 */
package com.galvenia.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvenia.android.Bean.FriendcartuiBean;
import com.galvenia.android.activity.WebViewActivity;
import com.galvenia.android.tools.FinalBitmap;

import java.util.List;

public class CarIconViewPagerAdp extends PagerAdapter {

	private Context context;
	private FinalBitmap bitmap;
	private List<FriendcartuiBean> imageList;

	public CarIconViewPagerAdp(Context context, List<FriendcartuiBean> imageList) {
		this.context = context;
		this.imageList = imageList;
		bitmap = new FinalBitmap(context);
	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// Matches because instantiateItem returns the ImageView itself as the key object.
		return view == obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView iView = new ImageView(context);
		// The page view is built fresh on each call and not reused; its image is loaded from
		// getTuiimage.
		bitmap.display(iView, imageList.get(position).getTuiimage(), false);
		((ViewPager) container).addView(iView, 0);

		// position is final so the listener reads the bean that was on this page when the page was
		// built.
		iView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("titleName", "示例车友会");
				// Strips "amp;" so an HTML-escaped link works, e.g. "a=1&amp;b=2" becomes
				// "a=1&b=2".
				intent.putExtra("url", imageList.get(position).getTuiurl().replaceAll("amp;",""));
				context.startActivity(intent);
			}
		});
		return iView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	
}
