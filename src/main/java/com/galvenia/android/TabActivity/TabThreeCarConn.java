/*
 * The third tab shows three pages: news, used cars and the violation query. onCreate sends the
 * car-friend request and prepares the title, header taps and cursor. The ViewPager and its
 * fragments are built only after handMessage gets the reply, and the news and used-car pages
 * receive the reply text as arguments. While the pages are dragged, a cursor one third of the
 * screen wide follows them by changing its left margin. The back key reuses
 * TabOneFM.showExitDialog.
 */
package com.galvenia.android.TabActivity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvenia.android.R;
import com.galvenia.android.activity.BaseFragementActivity;
import com.galvenia.android.adapter.MyFragmentPagerAdapter;
import com.galvenia.android.constant.Constant;
import com.galvenia.android.fragement.CarIligelQueryFragement;
import com.galvenia.android.fragement.CarNewInfoFragement;
import com.galvenia.android.fragement.CarUsedFragement;

import java.util.ArrayList;

/**
 * TabThreeCarConn:tab的第三个页面（车友会）
 * 新资讯、二手车、违章查询三页，点击头部的TextView或滑动切换
 */
public class TabThreeCarConn extends BaseFragementActivity {
	/**
	 * Stays null until InitViewPager runs from handMessage.
	 */
	private ViewPager mPager;
	private ArrayList<Fragment> fragmentList;
	// 头部的三个 TextView
	private TextView view1, view2, view3;
	// 当前页
	private int currIndex;
	// 滑动下标
	private TextView barText;
	/**
	 * Raw reply text handed to two fragments through their arguments; it is null if the message
	 * lacked the key.
	 */
	public String usedCarJson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_three);

		// As in TabTwoWebSite, the pager is built only when this reply reaches handMessage.
		requst(TAG_USEDCAR, "post", Constant.URL_CARFRIEND, null);
		findID();
		InitTextView();
		InitTextBar();
	}

	private void findID() {
		TextView tv_title = (TextView) findViewById(R.id.text_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("车友会");
	}

	@Override
	protected void handMessage(Message msg) {
		super.handMessage(msg);
		switch (msg.what) {
		case TAG_USEDCAR:
			// The key matches the one BaseFragementActivity.onComplete uses for TAG_USEDCAR.
			usedCarJson = msg.getData().getString("TAG_USEDCAR");
			InitViewPager();
			break;

		default:
			break;
		}
	}

	// 初始化头部TextView
	public void InitTextView() {
		view1 = (TextView) findViewById(R.id.tv_new);
		view2 = (TextView) findViewById(R.id.tv_used_car);
		view3 = (TextView) findViewById(R.id.tv_illegal_query);

		// The indexes follow the order of fragmentList.
		view1.setOnClickListener(new txListener(0));
		view2.setOnClickListener(new txListener(1));
		view3.setOnClickListener(new txListener(2));
	}

	public class txListener implements View.OnClickListener {

		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// No pager before the car-friend reply (or without it): the tap does nothing.
			if (mPager != null)
				mPager.setCurrentItem(index);
		}

	}

	// 初始化滑动下标: three pages, so the cursor spans a third of the screen.
	public void InitTextBar() {
		barText = (TextView) findViewById(R.id.tab_three_cursor);
		// The default display's full width is measured, not the width of this window's content
		// area.
		Display currentDisplay = getWindow().getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		currentDisplay.getMetrics(dm);
		LinearLayout.LayoutParams cursor_Params = (LinearLayout.LayoutParams) barText
				.getLayoutParams();
		// Example: a 1080px-wide display gives a 360px cursor, one header column.
		cursor_Params.width = dm.widthPixels / 3;
		barText.setLayoutParams(cursor_Params);
	}

	// 初始化ViewPager
	public void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.tab_three_viewpager);
		fragmentList = new ArrayList<Fragment>();

		// The news and used-car pages both read the car-friend reply under "usedCarJson"; the
		// violation query needs no arguments.
		Bundle bundle = new Bundle();
		bundle.putString("usedCarJson", usedCarJson);

		Fragment newInfoFragment = new CarNewInfoFragement();
		Fragment usedFragment = new CarUsedFragement();
		Fragment queryFragment = new CarIligelQueryFragement();

		newInfoFragment.setArguments(bundle);
		usedFragment.setArguments(bundle);

		fragmentList.add(newInfoFragment);
		fragmentList.add(usedFragment);
		fragmentList.add(queryFragment);

		mPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList));
		// Starts on the news page, which matches currIndex starting at 0.
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	// 滑动时移动下标
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) barText
					.getLayoutParams();
			// Same as TabTwoWebSite: forward from currIndex, or back from it to page arg0.
			if (currIndex == arg0) {
				// Example: with a 360px cursor, currIndex 0 and a swipe toward page 1 at arg1 0.5,
				// leftMargin is 0*360 + 360*0.5 = 180.
				layoutParams.leftMargin = (int) (currIndex
						* barText.getWidth() + barText.getWidth() * arg1);
			} else if (currIndex > arg0) {
				// Example: with currIndex 2, arg0 1 and arg1 0.25, leftMargin is 2*360 - 0.75*360
				// = 450.
				layoutParams.leftMargin = (int) (currIndex
						* barText.getWidth() - (1 - arg1) * barText.getWidth());
			}
			// When neither case holds, the old margin is set again unchanged.
			barText.setLayoutParams(layoutParams);
		}

		@Override
		public void onPageSelected(int arg0) {
			// Changes only when a page is selected, so during a drag the math above measures from
			// the previously selected page.
			currIndex = arg0;
		}

	}

	// 返回键弹出退出确认框，同 FM tab
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the tab only through a dialog button; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			TabOneFM.showExitDialog(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
