/*
 * Exercises the web site tab, whose ViewPager holds a pictures page and a videos page, each with a
 * GridView that the feed fills. Taps on grid items and on the big pictures start WebViewActivity
 * with titleName and url extras. The header labels and swipes switch pages and swap the edit and
 * search icons. openSite waits for the pictures grid to have an adapter, tap returns the intent an
 * item click started, and swipe drags a finger across the pager. The other tests cover the offline
 * toast, a burst of refused requests, and WebViewActivity showing its title and URL.
 */
package com.galvenia.android.TabActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.galvenia.android.R;
import com.galvenia.android.activity.WebViewActivity;
import com.galvenia.android.network.AnsyncRequst;
import com.galvenia.android.network.RequestListener;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WebSiteTest extends TabAppTest {

	private static TabTwoWebSite openSite() throws InterruptedException {
		TabTwoWebSite site = openTab(R.id.home_tab_two, TabTwoWebSite.class);
		// The grid view exists only after the feed has built the pager pages, so both null checks
		// are needed before its adapter is read.
		assertTrue(until(() -> site.findViewById(R.id.tab_two_pic_gridview) != null
				&& ((GridView) site.findViewById(R.id.tab_two_pic_gridview)).getAdapter() != null, 10000));
		return site;
	}

	private static Intent tap(TabTwoWebSite site, int grid, int position) {
		GridView view = (GridView) site.findViewById(grid);
		// No row view is passed, and the position doubles as the id argument.
		view.performItemClick(null, position, position);
		// getNextStartedActivity removes the intent it returns, so each tap's intent is read once.
		return shadowOf(site).getNextStartedActivity();
	}

	/** A finger drags across the pager from one fraction of its width to another. */
	private static void swipe(View pager, float from, float to) {
		// Example: with width 1000, a swipe from 0.1 to 0.9 presses at x=100, moves through 180,
		// 260 and so on up to 900, and lifts at 900, all at half the height.
		int w = pager.getWidth(), y = pager.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * from, y, 0));
		for (int i = 1; i <= 10; i++)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (from + (to - from) * i / 10), y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, w * to, y, 0));
		// Advances the main looper by a second so the pager's settle scroll finishes before its
		// current item is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The feed fills the pictures and videos pages; header and swipe switch them; taps open their pages. */
	@Test
	public void picturesAndVideosOpenPages() throws Exception {
		TabTwoWebSite site = openSite();
		ViewPager pager = (ViewPager) site.findViewById(R.id.tab_two_viewpager);
		// The feed gives four picture items.
		assertEquals(4, ((GridView) site.findViewById(R.id.tab_two_pic_gridview)).getAdapter().getCount());
		Intent page = tap(site, R.id.tab_two_pic_gridview, 1);
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("喜人网图说", page.getStringExtra("titleName"));
		assertEquals("http://www.site.example/Nuts/show.html?id=103", page.getStringExtra("url"));
		// The big picture above the grid opens its own page.
		site.findViewById(R.id.tab_two_pic_big).performClick();
		assertEquals("http://www.site.example/Nuts/show.html?id=101", shadowOf(site).getNextStartedActivity().getStringExtra("url"));

		// The video label moves the pager to page 1 and swaps the header icons.
		site.findViewById(R.id.tv_video).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, site.findViewById(R.id.iv_search).getVisibility());
		assertEquals(View.GONE, site.findViewById(R.id.iv_edit).getVisibility());
		assertEquals(4, ((GridView) site.findViewById(R.id.gv_tvshow)).getAdapter().getCount());
		page = tap(site, R.id.gv_tvshow, 3);
		assertEquals("喜人网视频", page.getStringExtra("titleName"));
		assertEquals("http://www.site.example/Nuts/show.html?id=110", page.getStringExtra("url"));
		site.findViewById(R.id.fm_video_icon).performClick();
		assertEquals("http://www.site.example/Nuts/show.html?id=106", shadowOf(site).getNextStartedActivity().getStringExtra("url"));

		// A rightward drag across most of the width returns the pager to page 0, and the icons
		// swap back.
		swipe(pager, 0.1f, 0.9f);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(View.VISIBLE, site.findViewById(R.id.iv_edit).getVisibility());
		assertEquals(View.GONE, site.findViewById(R.id.iv_search).getVisibility());
	}

	/** Without a network there is no pager: the header labels then do nothing. */
	@Test
	public void headerLabelsWithoutNetwork() {
		// Applied before the tab opens, so its feed request already sees no network.
		offline();
		TabTwoWebSite site = openTab(R.id.home_tab_two, TabTwoWebSite.class);
		site.findViewById(R.id.tv_video).performClick();
		// With no pager built, the label click only shows the no-network toast.
		assertEquals("无网络服务，请检查您的网络!", ShadowToast.getTextOfLatestToast());
	}

	/** Requests the server refuses (404) give their connection back: the feed still loads after twice the pool's worth. */
	@Test
	public void feedLoadsAfterRefusedRequests() throws Exception {
		RequestListener ignore = new RequestListener() {
			public void onComplete(String result) {
			}

			public void onError(String error) {
			}
		};
		// 40 requests to an action the server refuses; if refused requests held on to their
		// connections, the feed request in openSite could not get one.
		for (int i = 0; i < 40; i++)
			AnsyncRequst.requst("http://www.site.example/androidapi.php?action=none", "post", null, ignore);
		// openSite's wait for the grid passes only if the feed request was served.
		openSite();
	}

	/** The page a tap opens shows its title and loads its URL. */
	@Test
	public void webViewShowsTitleAndLoadsUrl() throws Exception {
		Intent page = tap(openSite(), R.id.tab_two_pic_gridview, 0);
		// start also checks that the tap's intent targets WebViewActivity.
		WebViewActivity web = start(WebViewActivity.class, page);
		assertEquals("喜人网图说", ((TextView) web.findViewById(R.id.text_title)).getText().toString());
		// The shadow records the URL handed to loadUrl, which matches the url extra of the first
		// picture.
		assertEquals("http://www.site.example/Nuts/show.html?id=102",
				shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
