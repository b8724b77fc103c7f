/*
 * Shows two swipeable tabs whose fragments both get the JSON string from one network reply, with
 * an underline that tracks page scrolling. onCreate sends the request and prepares the labels and
 * the underline. The pager, adapter and page listener are built only when handMessage receives the
 * TAG_CLOTHINGSIGHT reply. The label listeners and the page listener work on the shared mPager,
 * barText and currIndex. Back is intercepted to confirm exit, and the choice stops, releases or
 * keeps the player in TabOneFM.mPlayer according to a stored playing flag.
 */
package com.galvenia.android.TabActivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvenia.android.R;
import com.galvenia.android.activity.BaseFragementActivity;
import com.galvenia.android.adapter.MyFragmentPagerAdapter;
import com.galvenia.android.fragement.ClothingFragement;
import com.galvenia.android.fragement.SightFragement;
import com.galvenia.android.tools.SharedPreferenceUtil;

import java.util.ArrayList;

/**
 * Two-tab screen built on request TAG_CLOTHINGSIGHT. The underline bar follows the pager, but the pager only
 * exists once the TAG_CLOTHINGSIGHT reply arrives.
 */
public class TabCameraTwo extends BaseFragementActivity implements
		View.OnClickListener {
	private static final String TAG = "TabCameraTwo";
	private ViewPager mPager;
	/**
	 * Settled page index, written by onPageSelected and read by onPageScrolled. It is 0 initially,
	 * matching the page InitViewPager selects.
	 */
	private int currIndex;
	private TextView view1;
	private TextView view2;
	/**
	 * Underline view set to half the screen width, one width per tab.
	 */
	private TextView barText;

	/**
	 * Reply text read in handMessage. It stays null until the TAG_CLOTHINGSIGHT reply arrives and
	 * is given to both fragments.
	 */
	public String clothingsightJson;

	private ArrayList<Fragment> fragmentList;

	public boolean timeFlag = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabcameratwo);
		// The code TAG_CLOTHINGSIGHT must match the case in handMessage. The pager is built from that reply, not
		// here.
		requst(TAG_CLOTHINGSIGHT, "post", "http://www.example-site.example/androidapi.php?action=clothingsight", null);
		setOnclick();
		InitTextView();
		InitTextBar();

	}

	private void setOnclick() {

	}

	@SuppressLint("NewApi")
	@Override
	protected void handMessage(Message msg) {
		super.handMessage(msg);
		switch (msg.what) {
		case TAG_CLOTHINGSIGHT:
			// If the reply Bundle lacks this key, getString returns null and that null reaches
			// both fragments.
			clothingsightJson = msg.getData().getString("TAG_CLOTHINGSIGHT");
			Log.e("TabCameraTwo", "11111" + clothingsightJson);
			// Runs again on every TAG_CLOTHINGSIGHT reply, replacing the adapter and both fragments.
			InitViewPager();
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

	}

	public void InitTextView() {

		view1 = (TextView) findViewById(R.id.tv_clothing);
		view2 = (TextView) findViewById(R.id.tv_sight);

		// Index 0 is the clothing fragment and index 1 the sight fragment, in the order
		// InitViewPager fills fragmentList.
		view1.setOnClickListener(new txListener(0));
		view2.setOnClickListener(new txListener(1));
	}

	public void InitTextBar() {
		barText = (TextView) super.findViewById(R.id.cursordd);
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		// For example, a 720-pixel-wide screen gives a 360-pixel bar, one half per tab.
		int lineLength = dm.widthPixels / 2;
		// The params are edited and then set again, because changing the width on the returned
		// object alone does not trigger a new layout.
		LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) barText
				.getLayoutParams();
		ll.width = lineLength;
		barText.setLayoutParams(ll);
	}

	public void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.tab_twot_viewpager);
		fragmentList = new ArrayList<Fragment>();
		// Both fragments receive this same Bundle, holding the string under the key
		// clothingsightJson.
		Bundle bundle = new Bundle();

		bundle.putString("clothingsightJson", clothingsightJson);
		Fragment Clothing = new ClothingFragement();
		Fragment Sight = new SightFragement();

		Clothing.setArguments(bundle);
		Sight.setArguments(bundle);
		fragmentList.add(Clothing);
		fragmentList.add(Sight);

		mPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList));
		// A rebuild always returns to the first tab.
		mPager.setCurrentItem(0);

		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	public class txListener implements View.OnClickListener {
		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// mPager is assigned only in InitViewPager: before the TAG_CLOTHINGSIGHT reply (or without it) there
			// is no pager and the tap does nothing.
			if (mPager != null)
				mPager.setCurrentItem(index);
		}

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) barText
					.getLayoutParams();
			// Moving forward from the settled page: at page 0 with a 360-pixel bar and arg1 at
			// 0.5, the margin is 0 + 360 × 0.5 = 180.
			if (currIndex == arg0) {
				ll.leftMargin = (int) ((currIndex * barText.getWidth()) + barText
						.getWidth() * arg1);
			} else if (currIndex > arg0) {
				// Moving back from page 1 to page 0: at arg1 0.5 the margin is 360 − 0.5 × 360 =
				// 180, and it reaches 0 as arg1 falls to 0. Any other case leaves the margin
				// unchanged.
				ll.leftMargin = (int) ((currIndex * barText.getWidth()) - (1 - arg1)
						* barText.getWidth());
			}
			barText.setLayoutParams(ll);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// The settled page changes only here, so the base of the underline formula stays fixed
			// for the length of one drag.
			currIndex = arg0;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows an exit dialog; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Which dialog appears depends on the stored playing flag, read fresh on every Back
			// press.
			if (SharedPreferenceUtil
					.getSharedPreferenceIsPlaying(TabCameraTwo.this)) {

				AlertDialog.Builder builder = new AlertDialog.Builder(TabCameraTwo.this);
				builder.setMessage("确认要退出吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("直接退出",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Stops then releases the player held in TabOneFM and clears the
								// flag before finishing.
								TabOneFM.mPlayer.stop();
								TabOneFM.mPlayer.release();

								SharedPreferenceUtil.setSharedPreferenceIsPlaying(TabCameraTwo.this,false);
								finish();
							}
						});

				builder.setNegativeButton("后台播放",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Finishing with the flag kept true and the player untouched lets
								// playback continue in the background.
								SharedPreferenceUtil.setSharedPreferenceIsPlaying(TabCameraTwo.this,true);
								finish();
							}
						});
				builder.create().show();
			} else {
				System.out.println("1111111111111111111111");
				AlertDialog.Builder builder = new AlertDialog.Builder(TabCameraTwo.this);
				builder.setMessage("确认要退出吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Only a release call is made here, followed by clearing the flag
								// and finishing.
								TabOneFM.mPlayer.release();
								SharedPreferenceUtil.setSharedPreferenceIsPlaying(TabCameraTwo.this,false);

								finish();
							}
						});

				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				builder.create().show();
			}
			// Back is consumed, so the default Back handling never closes this screen.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
