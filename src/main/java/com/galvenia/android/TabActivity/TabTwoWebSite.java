/*
 * Shows a picture page and a video page in a swipeable pager fed by one POST request started in
 * onCreate. The response reaches handMessage through the base class's handler, where it is stored
 * in picJson; only then is the pager built, so the pager and its fragments do not exist before the
 * response arrives. The header text views jump to a page, a half-width cursor bar slides under
 * them while swiping, and selecting a page swaps the header icons. The back key opens an exit
 * dialog whose choices depend on a stored playing flag and act on TabOneFM.mPlayer.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvenia.android.R;
import com.galvenia.android.activity.BaseFragementActivity;
import com.galvenia.android.adapter.MyFragmentPagerAdapter;
import com.galvenia.android.fragement.PictureFragment;
import com.galvenia.android.fragement.VideoFragment;
import com.galvenia.android.tools.SharedPreferenceUtil;

import java.util.ArrayList;

// ViewPager 图片，视频滑动选择
/**
 * TabTwoWebSite:tab的第二个页面
 * 加入 ViewPager TextView 并用适配器 MyFragmentPagerAdapter 管理滑动，
 * 点击头部的两个TextView可以切换页面
 */
public class TabTwoWebSite extends BaseFragementActivity {
	public boolean timeFlag = true;
	private ViewPager mPager;
	private ArrayList<Fragment> fragmentList;
	// 定义 头部的 TextView跟标记
	private TextView view1, view2;
	// 来标记选中的是图片还是视频
	private int currIndex;
	// 滑动下标
	private TextView barText;
	private static final String TAG = "TabTwoWebSite";
	/**
	 * Raw response body of the picture/video request; both fragments receive it in their arguments
	 * under the key picJson.
	 */
	public String picJson;

	private ImageView imageView_edit;
	private ImageView iv_search;
	private ImageView iv_history;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_two);

		// If there is no network, the base class only shows a toast, so handMessage never runs and
		// the pager is never built.
		requst(TAG_PICSPEAKING, "post",
				"http://www.site.example/androidapi.php?action=picture_video_activity", null);
		findID();
		setOnclick();
		// Header clicks made before the response arrives do nothing, because txListener skips a
		// null mPager.
		InitTextView();
		InitTextBar();
	}

	private void findID() {
		TextView tv_title = (TextView) findViewById(R.id.text_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("示例网");

		imageView_edit = (ImageView) findViewById(R.id.iv_edit);
		imageView_edit.setVisibility(View.VISIBLE);
	}

	private void setOnclick() {
	}

	@Override
	@SuppressLint("NewApi")
	protected void handMessage(Message msg) {
		super.handMessage(msg);
		switch (msg.what) {
		case TAG_PICSPEAKING:

			// The key must match the one BaseFragementActivity.onComplete uses when it bundles the
			// TAG_PICSPEAKING body.
			picJson = msg.getData().getString("TAG_PICSPEAKING");
			Log.e(TAG, "11111" + picJson);
			// Each time this message arrives, the pager is rebuilt with new fragments and a new
			// adapter.
			InitViewPager();
			break;

		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
	}

	// 初始化头部TextView
	public void InitTextView() {
		view1 = (TextView) findViewById(R.id.tv_picture);
		view2 = (TextView) findViewById(R.id.tv_video);

		// Indices 0 and 1 match the order in which InitViewPager adds the fragments: picture
		// first, video second.
		view1.setOnClickListener(new txListener(0));
		view2.setOnClickListener(new txListener(1));

	}

	// 给第二页面中的头部TextView加入监听事件
	public class txListener implements View.OnClickListener {

		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			if (mPager != null)
				mPager.setCurrentItem(index);
		}

	}

	// 初始化滑动下标
	public void InitTextBar() {

		barText = (TextView) super.findViewById(R.id.cursor);
		Display currentDisplay = getWindow().getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		currentDisplay.getMetrics(dm);
		int displayWidth = dm.widthPixels; // 获取分辨率宽度
		// There are two pages, so the cursor covers half the screen; for example, a 1080 px wide
		// display gives a 540 px cursor, and page 1 starts at leftMargin 540.
		int tabLineLength = displayWidth / 2;
		LinearLayout.LayoutParams cursor_Params = (LinearLayout.LayoutParams) barText
				.getLayoutParams();
		cursor_Params.width = tabLineLength;// 初始化滑动下标的宽
		barText.setLayoutParams(cursor_Params);
	}

	// 初始化ViewPager
	public void InitViewPager() {
		// 实例化ViewPager
		mPager = (ViewPager) findViewById(R.id.tab_two_viewpager);
		fragmentList = new ArrayList<Fragment>();

		Bundle bundle = new Bundle();
		bundle.putString("picJson", picJson);

		Fragment picfragment = new PictureFragment();
		Fragment videofragment = new VideoFragment();

		picfragment.setArguments(bundle);
		videofragment.setArguments(bundle);

		fragmentList.add(picfragment);
		fragmentList.add(videofragment);

		mPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList));

		// The page-change listener is registered after this call, so onPageSelected does not fire
		// for page 0; the edit icon shown in findID covers the first page instead.
		mPager.setCurrentItem(0);

		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	// OnPageChangeListener只要是为了监听滑动页面的状态
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) barText
					.getLayoutParams();
			// arg0 is the leftmost visible page and arg1 the fraction scrolled past it; with
			// currIndex 0, a 540 px cursor and arg1 0.5, the margin is 0*540 + 540*0.5 = 270.
			if (currIndex == arg0) {
				layoutParams.leftMargin = (int) (currIndex
						* barText.getWidth() + barText.getWidth() * arg1);
			} else if (currIndex > arg0) {
				// Swiping back from currIndex 1 towards page 0 with arg1 0.25 gives 540 - 0.75*540
				// = 135; when currIndex is below arg0, the margin is left unchanged.
				layoutParams.leftMargin = (int) (currIndex
						* barText.getWidth() - (1 - arg1) * barText.getWidth());
			}
			barText.setLayoutParams(layoutParams);
		}

		@Override
		public void onPageSelected(final int arg0) {
			currIndex = arg0;
			// 当页面改变时，切换头部按钮的显示
			int i = currIndex + 1;

			if (i == 1) {
				imageView_edit = (ImageView) findViewById(R.id.iv_edit);
				imageView_edit.setVisibility(View.VISIBLE);
				// iv_search and iv_history are looked up only when the video page is selected, so
				// they stay null until that happens.
				if (iv_search != null) {
					iv_search.setVisibility(View.GONE);
				}
				if (iv_history != null) {
					iv_history.setVisibility(View.GONE);
				}
			} else if (i == 2) {
				iv_search = (ImageView) findViewById(R.id.iv_search);
				iv_search.setVisibility(View.VISIBLE);
				iv_history = (ImageView) findViewById(R.id.iv_history);
				iv_history.setVisibility(View.VISIBLE);
				if (imageView_edit != null) {
					imageView_edit.setVisibility(View.GONE);
				}
			}

		}

	}

	// 返回键弹出退出确认框
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When playing, the dialog offers to stop the player and exit, or to exit and keep
			// playing; otherwise it is a plain confirm with a cancel.
			if (SharedPreferenceUtil.getSharedPreferenceIsPlaying(this)) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("确认要退出吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("直接退出",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// mPlayer is a static field of TabOneFM; it is stopped and
								// released before the flag is cleared and the activity finishes.
								TabOneFM.mPlayer.stop();
								TabOneFM.mPlayer.release();

								SharedPreferenceUtil
										.setSharedPreferenceIsPlaying(
												TabTwoWebSite.this, false);
								finish();
							}
						});
				builder.setNegativeButton("后台播放",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Background play leaves the player untouched and keeps the stored
								// flag true.
								SharedPreferenceUtil
										.setSharedPreferenceIsPlaying(
												TabTwoWebSite.this, true);
								finish();
							}
						});
				builder.create().show();
			} else {
				System.out.println("1111111111111111111111");
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("确认要退出吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// The flag said not playing, so the player is released without a
								// stop call before the flag is cleared.
								TabOneFM.mPlayer.release();
								SharedPreferenceUtil
										.setSharedPreferenceIsPlaying(
												TabTwoWebSite.this, false);
								finish();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				builder.create().show();

			}
			// The back key closes the activity only through a dialog button.
			return true;
		}
		// Keys other than back get the default handling.
		return super.onKeyDown(keyCode, event);
	}

}
