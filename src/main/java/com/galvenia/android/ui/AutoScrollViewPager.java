/*
 * A Handler on the creating thread's looper reposts scrollRunnable to itself. Once startAutoScroll
 * queues it, moves go on until stopAutoScroll removes it.
 */
package com.galvenia.android.ui;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that moves to the next page every interval milliseconds, wrapping from the last
 * page to the first.
 */
public class AutoScrollViewPager extends ViewPager {

	private int interval = 2000;
	private Handler handler = new Handler();
	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			int count = getAdapter() == null ? 0 : getAdapter().getCount();
			if (count > 1) {
				// Wraps around: with 3 pages, from index 2 the next item is (2 + 1) % 3 = 0.
				setCurrentItem((getCurrentItem() + 1) % count, true);
			}
			// Reposted even with 0 or 1 pages, so scrolling starts by itself once the adapter
			// gains pages; a new interval applies from the next repost.
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void startAutoScroll() {
		startAutoScroll(interval);
	}

	/**
	 * The first move comes after delayTimeInMills, the next ones every interval.
	 */
	public void startAutoScroll(int delayTimeInMills) {
		// Removing first keeps repeated calls from queuing a second runnable, which would double
		// the speed.
		handler.removeCallbacks(scrollRunnable);
		handler.postDelayed(scrollRunnable, delayTimeInMills);
	}

	public void stopAutoScroll() {
		handler.removeCallbacks(scrollRunnable);
	}
}
