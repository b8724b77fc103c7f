/*
 * Runs the app's main screen: a left slide-out menu, an auto-scrolling banner pager, a
 * live-programme panel with play and pause buttons, and a programme list that expands over the
 * player area. onCreate wires the views and then starts several AsyncTasks. One task fetches
 * today's programmes and runs again every minute through the handler runnable. Another fetches
 * banners, rebuilds the slider and downloads missing banner images. Logged-in users get an avatar
 * check, and a polling task hides the loading animation once the player is playing and programmes
 * have arrived. The tasks write the shared fields lstBanner, lstProgramesMenu, CurrentProgram and
 * pageIndex, and the click listeners read them.
 */
package com.galvenia.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.galvenia.android.R;
import com.galvenia.android.player.vlc;
import com.galvenia.android.slideimage.AutoScrollViewPagerAdapter;
import com.galvenia.android.slideimage.Banner;
import com.galvenia.android.slideimage.SlideImageLayout;
import com.galvenia.android.ui.IconifiedListAdapter.IconifiedDataHolder;
import com.galvenia.android.ui.MenuListAdapter.MenuListDataHolder;
import com.galvenia.android.ui.scaleanimation.Constant;
import com.galvenia.android.ui.scaleanimation.ScaleAnimationHelper;
import com.galvenia.android.util.Constants;
import com.galvenia.android.util.DownloadList;
import com.galvenia.android.util.FileSystemUtil;
import com.galvenia.android.util.HttpRequester;
import com.galvenia.android.util.HttpRequester.HTTP_METHOD;
import com.galvenia.android.util.HttpRequester.HttpResponseHolder;
import com.galvenia.android.util.SharedPreferencesHelper;
import com.galvenia.android.util.Utils;
import com.galvenia.android.widget.LeftRightSliderLayout;
import com.galvenia.android.widget.LeftRightSliderLayout.OnLeftRightSliderLayoutStateListener;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity extends Activity implements
		OnLeftRightSliderLayoutStateListener, OnClickListener,
		AdapterView.OnItemClickListener {

	public static final String KICKOUT = "galvenia_android_kickout";
	private static final String TAG = "MainActivity";
	/**
	 * Delay in milliseconds between programme-list refreshes; 60000 ms is one minute, used both
	 * for the first post in onCreate and for each repost in runnable.
	 */
	private static final int REFRESH_TIME = 60000;

	LeftRightSliderLayout leftRightSliderLayout;
	ListView lstLeftMenu;
	MenuListAdapter menuListAdapter;
	/**
	 * Static, so one flag serves every instance of this activity. It is true only while run()
	 * executes; initProgramList returns as soon as its task is queued.
	 */
	private static boolean isProgramesRefreshing = false;
	private ArrayList<MenuListDataHolder> lstProgramesMenu = new ArrayList<MenuListDataHolder>();
	private ArrayList<Banner> lstBanner = new ArrayList<Banner>();
	private boolean isPlayList = false;
	private PopupWindow pwin;
	public RelativeLayout layout_play_detail;
	private MenuListDataHolder CurrentProgram = null;
	private Handler handler = new Handler();
	private int pageIndex = 0;
	private ImageView userAvatar;
	private ArrayList<View> imagePageViews = null;
	private ViewGroup imageCircleView = null;
	private ImageView[] imageCircleViews = null;
	private SlideImageLayout slideLayout = null;
	TextView userNameView;
	Button footerButton;
	View playListLayout;
	ViewGroup menuLeftLayout;
	/**
	 * Periodic refresh: each run schedules the next one before fetching, and onDestroy removes the
	 * pending callback.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				if (isProgramesRefreshing)
					return;

				isProgramesRefreshing = true;
				// Posting the next run before initProgramList keeps the one-minute cycle going
				// even when initProgramList throws, because the catch below only logs.
				handler.postDelayed(this, REFRESH_TIME);
				initProgramList();
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage(), ex);
			}
			// Sits outside the try, so the flag is cleared on both the normal path and the
			// exception path. The early return above skips this line, but the flag is already true
			// in that case.
			isProgramesRefreshing = false;
		}
	};
	/**
	 * Assigned only in initSlideImage. The slider-state callback, the list listeners and onDestroy
	 * dereference it, so initSlideImage must run in onCreate before any of them can fire.
	 */
	private AutoScrollViewPager viewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The default of true makes a fresh install show the wizard overlay. The tap handler
		// writes false, so the overlay appears at most until the first tap.
		boolean isFirstLogin = SharedPreferencesHelper.getBoolean(this,
				"is_first_login", true);
		if (isFirstLogin) {
			this.findViewById(R.id.wizardLayout).setVisibility(View.VISIBLE);
			this.findViewById(R.id.wizardLayout).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							SharedPreferencesHelper.putBoolean(
									MainActivity.this, "is_first_login", false);
							MainActivity.this.findViewById(R.id.wizardLayout)
									.setVisibility(View.GONE);

						}

					});
		}


		// Its children are the views that setSelect marks as selected or unselected by id.
		menuLeftLayout = (ViewGroup) this.findViewById(R.id.menuleft);

		leftRightSliderLayout = (LeftRightSliderLayout) this
				.findViewById(R.id.main_slider_layout);
		// The slider reports its state to this activity, which pauses or resumes banner
		// auto-scroll in OnLeftRightSliderLayoutStateChanged.
		leftRightSliderLayout.setOnLeftRightSliderLayoutListener(this);

		this.findViewById(R.id.header_back).setOnClickListener(this);
		this.findViewById(R.id.btn_play).setOnClickListener(this);
		this.findViewById(R.id.btn_pause).setOnClickListener(this);
		this.findViewById(R.id.footer).setOnClickListener(this);


		layout_play_detail = (RelativeLayout) findViewById(R.id.layoutPlayer);
		lstLeftMenu = (ListView) this.findViewById(R.id.list);
		lstLeftMenu.setDivider(null);
		lstLeftMenu.setOnItemClickListener(this);

		footerButton = (Button) this.findViewById(R.id.footer);
		userNameView = (TextView) this.findViewById(R.id.userName);
		userAvatar = (ImageView) this.findViewById(R.id.imgUser);

		// Starts the swinging loading animation. BallFirstAnimation and BallSecondAnimation call
		// each other until hideProgramesLoadingTask clears ballrun.
		this.BallFirstAnimation();

		// Order matters. initSlideImage builds the pager at once, using a placeholder banner while
		// lstBanner is empty, and ActivitiesTask later calls initSlideImage again from
		// onPostExecute with the fetched banners.
		initProgramList();
		initLeftPanel();
		initSlideImage();
		new ActivitiesTask(this).execute();

		compareAndDownloadAvatar();

		ProgramesListView_Expand_Shrink_listener shrinkListener = new ProgramesListView_Expand_Shrink_listener();
		this.findViewById(R.id.imgMenuTitle).setOnClickListener(shrinkListener);
		this.findViewById(R.id.imgChatRoom).setOnClickListener(this);

		// This task loops with one-second sleeps until its conditions hold. It runs on the thread
		// pool because on the default serial executor it would hold back tasks started with
		// execute(), such as ActivitiesTask.
		new hideProgramesLoadingTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
		// Must run before anything calls StartAnimation, whether the play button or
		// hideProgramesLoadingTask; otherwise the animation field is still null.
		this.initTranslate();
		handler.postDelayed(runnable, REFRESH_TIME);
		this.changelayout();
	}

	/**
	 * Applies only when the display is exactly 800 pixels high. It repositions the player block
	 * horizontally centred below the banner pager, with a 30-pixel top margin.
	 */
	private void changelayout() {

		if (this.getWindowManager().getDefaultDisplay().getHeight() == 800) {

			RelativeLayout.LayoutParams lp = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.addRule(RelativeLayout.BELOW, R.id.image_slide_page);
			lp.topMargin = 30;
			((RelativeLayout) this.findViewById(R.id.layoutPlayer))
					.setLayoutParams(lp);
		}

	}

	private TranslateAnimation animation;

	/**
	 * Builds a horizontal scroll from two thirds of the screen width to minus half of it. For a
	 * width of 480 this is 160*2=320 to 240*-1=-240 pixels. One pass takes 10 s and restarts from
	 * the start forever.
	 */
	private void initTranslate() {
		
		animation = new TranslateAnimation(
				(this.getWindowManager().getDefaultDisplay().getWidth() / 3) * 2,
				(this.getWindowManager().getDefaultDisplay().getWidth() / 2) * (-1), 0, 0);

		animation.setDuration(10000);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.RESTART);

	}

	/**
	 * Scrolls the ScaleLayout view with the shared translate animation built by initTranslate.
	 */
	private void StartAnimation() {
		this.findViewById(R.id.ScaleLayout).startAnimation(animation);
	}

	/**
	 * Cancelling and then clearing the animation returns ScaleLayout to its laid-out position
	 * instead of leaving it mid-scroll.
	 */
	private void StopAnimation() {

		animation.cancel();
		((RelativeLayout) this.findViewById(R.id.ScaleLayout)).clearAnimation();

	}

	/**
	 * The expand listener calls this right after displayPage. It makes a new adapter over the
	 * current lstProgramesMenu and stores it in menuListAdapter, which getProgramesTask later
	 * points at fresh data.
	 */
	private void initListView() {
		ListView list = (ListView) this.findViewById(R.id.ListView01);
		list.setOnItemClickListener(new ProgramesListView_ItemClick_listener());
		menuListAdapter = new MenuListAdapter(this, lstProgramesMenu);
		list.setAdapter(menuListAdapter);

	}

	/**
	 * onItemClick handles the menu by position, 0 for settings and 1 for the hotline dialog, so
	 * the order of the entries added here has to match it.
	 */
	private void initLeftPanel() {
		IconifiedDataHolder preference = new IconifiedDataHolder(getResources()
				.getDrawable(R.drawable.preference),
				getString(R.string.leftmenu_personal), "", false);
		IconifiedDataHolder callcenter = new IconifiedDataHolder(getResources()
				.getDrawable(R.drawable.callcenter),
				getString(R.string.leftmenu_hotline), "", false);

		List<IconifiedDataHolder> dataList = new ArrayList<IconifiedDataHolder>();
		dataList.add(preference);
		dataList.add(callcenter);

		IconifiedListAdapter adapter = new IconifiedListAdapter(this, dataList);
		lstLeftMenu.setAdapter(adapter);
	}

	private void initProgramList() {
		getProgramesTask gpTask = new getProgramesTask();
		gpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new String[] {});
	}

	/**
	 * Builds one pager page and one dot indicator per banner. The page height is 44% of the screen
	 * width; for 720 that is (int) 316.8 = 316. Pages whose image is not usable yet get an empty
	 * ImageView, and DownloadBannerTask fills it in later.
	 */
	public void initSlideImage() {

		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = (int) (0.44 * width);

		// The placeholder is added to lstBanner itself. Its empty id selects the default drawable
		// below, and its empty activity URL makes ImageOnClickListener ignore taps on it.
		if (lstBanner.size() == 0)
			lstBanner.add(new Banner("", "", "", "", "", ""));

		imagePageViews = new ArrayList<View>();
		int length = lstBanner.size();
		imageCircleViews = new ImageView[length];

		imageCircleView = (ViewGroup) this
				.findViewById(R.id.layout_circle_images);
		// This method runs once in onCreate and again after ActivitiesTask, so the old dots are
		// removed first to avoid doubling the indicator row.
		imageCircleView.removeAllViews();

		slideLayout = new SlideImageLayout(this);
		slideLayout.setCircleImageLayout(length);

		ArrayList<DownloadList> dlst = new ArrayList<DownloadList>();

		for (int i = 0; i < length; i++) {
			Banner banner = lstBanner.get(i);
			if (banner.getId().length() == 0) {
				// The default banner is decoded at half the page size. For a 720 width the bitmap
				// is 360x158, since 316/2 is 158.
				imagePageViews.add(getSlideImageLayout(Utils.ResizeBitmap(
						getResources(), R.drawable.banner_default, width / 2,
						height / 2), width, height));

			} else {
				// The banner URL is a format string filled with the page width and then the height
				// in pixels. The result is saved to the banner's local path.
				if (banner.needDownload()) {

					View[] view = getSlideImageLayout(width, height);
					imagePageViews.add(view[0]);

					dlst.add(new DownloadList(String.format(
							banner.getBannerImgUrl(), String.valueOf(width),
							String.valueOf(height)), banner.getLocalUrl(),
							(ImageView) view[1]));

				} else {
					// A cached file that does not decode to a bitmap because it is missing or
					// corrupt is deleted and queued for download again, like a banner that needs
					// downloading.
					Bitmap bm = BitmapFactory.decodeFile(banner.getLocalUrl());
					if (bm == null) {
						Utils.fileDelete(banner.getLocalUrl());

						View[] view = getSlideImageLayout(width, height);
						imagePageViews.add(view[0]);

						dlst.add(new DownloadList(String.format(
								banner.getBannerImgUrl(),
								String.valueOf(width), String.valueOf(height)),
								banner.getLocalUrl(), (ImageView) view[1]));

					} else {
						imagePageViews.add(getSlideImageLayout(bm, width,
								height));
					}

				}

			}

			// Dots come from slideLayout, which was sized for the same count. Each dot is wrapped
			// in a 20x20 container.
			imageCircleViews[i] = slideLayout.getCircleImageLayout(i);
			imageCircleView.addView(slideLayout.getLinearLayout(
					imageCircleViews[i], 20, 20));

		}

		// An empty download list is fine: the task's loops simply run zero times.
		DownloadBannerTask dtask = new DownloadBannerTask(this, dlst);
		dtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});

		viewPager = (AutoScrollViewPager) this
				.findViewById(R.id.image_slide_page);
		viewPager.setAdapter(new AutoScrollViewPagerAdapter(imagePageViews));
		viewPager.setOnPageChangeListener(new ImagePageChangeListener());

		// The interval comes from a string resource parsed as an int. A non-numeric value there
		// makes Integer.parseInt throw while the pager is being set up.
		viewPager.setInterval(Integer.parseInt(this
				.getString(R.string.slideimage_interval)));
		viewPager.startAutoScroll(Integer.parseInt(this
				.getString(R.string.slideimage_interval)));

	}

	/**
	 * Marks only the child whose id equals _id as selected and clears the selection on all the
	 * other children.
	 */
	void setSelect(int _id) {
		int count = menuLeftLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = menuLeftLayout.getChildAt(i);
			v.setSelected(_id == v.getId());
		}
	}

	/**
	 * A state of -1 stops the banner scroll, and any other state restarts it with 2000 rather than
	 * the resource interval used in initSlideImage.
	 */
	@Override
	public void OnLeftRightSliderLayoutStateChanged(int state) {
		if (state == -1)
			viewPager.stopAutoScroll();
		else
			viewPager.startAutoScroll(2000);
	}

	@Override
	public boolean OnLeftRightSliderLayoutInterceptTouch(MotionEvent ev) {
		return false;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.header_back:
			if (leftRightSliderLayout.isClose())
				leftRightSliderLayout.openLeft();
			else
				leftRightSliderLayout.close();
			break;
		case R.id.btn_play:
			// Sets the button pair and the scrolling strip to their playing state right after
			// starting the player task, without waiting for it to report that playback has begun.
			new vlc(this, getString(R.string.mms_url), true).execute();
			
			findViewById(R.id.btn_play).setVisibility(View.GONE);
			findViewById(R.id.btn_pause).setVisibility(View.VISIBLE);
			StartAnimation();
			break;
		case R.id.btn_pause:
			// When the player is not playing, the click is ignored and the pause button stays
			// visible.
			if (vlc.getVLCInstance(this).isPlaying()) {
				new vlc(this, getString(R.string.mms_url), false).execute();
				findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_pause).setVisibility(View.GONE);
				StopAnimation();
			}
			break;
		case R.id.footer:

			// The footer acts as login or logout depending on the activation state. After logout,
			// updateUserInfo relabels it and the avatar returns to the default image.
			if (Utils.isActivated(this)) {

				Utils.logout(this);
				this.updateUserInfo();

				userAvatar.setImageResource(R.drawable.user);
				leftRightSliderLayout.close();
			} else {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.imgChatRoom:
			// CurrentProgram stays null until a programme fetch returns a current programme. The
			// chat icon's enabled image is chosen by the same non-empty topic_token test in
			// getProgramesTask.
			if (CurrentProgram != null && CurrentProgram.topic_token.length() > 0) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, ChatActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("topic_token", CurrentProgram.topic_token);
				bundle.putString("start_time", CurrentProgram.startTime);
				bundle.putString("end_time", CurrentProgram.endTime);
				bundle.putString("name", CurrentProgram.name);
				bundle.putString("topic", CurrentProgram.topic);
				bundle.putString("host", CurrentProgram.hostess);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}




	/**
	 * Hit test in screen coordinates. The top edge counts as inside, while the left, right and
	 * bottom edges do not. A view at (10,50) sized 100x40 accepts x strictly between 10 and 110
	 * and y from 50 up to but not including 90.
	 */
	private boolean isViewTouched(View view, float fX, float fY) {

		int[] location = new int[2];
		view.getLocationOnScreen(location);

		int nStartY = location[1];
		int nEndY = location[1] + view.getHeight();

		int nStartX = location[0];
		int nEndX = location[0] + view.getWidth();

		return (fY >= nStartY && fY < nEndY && fX > nStartX && fX < nEndX);
	}

	/**
	 * Only the first back press shows the dialog; auto-repeats while the key is held are skipped,
	 * so dialogs do not stack. Super is never called, so no key gets the activity's default
	 * handling here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			dialog();
		}
		return false;
	}

	
	/**
	 * Exit kills the whole process, so lifecycle callbacks such as onDestroy do not run.
	 * Background moves the task behind others and keeps this activity alive; with false, that
	 * happens only when this activity is the root of its task.
	 */
	protected void dialog() {    
        AlertDialog.Builder builder = new AlertDialog.Builder(this);    
    builder.setTitle(getString(R.string.main_activity_dialog_notice));    
        builder.setPositiveButton(getString(R.string.main_activity_dialog_exit),     
new DialogInterface.OnClickListener() {    
         public void onClick(DialogInterface dialog, int i)  {    
            dialog.dismiss();    
            android.os.Process.killProcess(android.os.Process.myPid());    
         }    
        });    
        builder.setNegativeButton(getString(R.string.main_activity_dialog_background), new DialogInterface.OnClickListener() {        
         public void onClick(DialogInterface dialog, int i)  {  
            dialog.dismiss();   
            moveTaskToBack(false); 
         }    
        });    
        AlertDialog msg = builder.create();    
        msg.show();    
     }  

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);


	}

	/**
	 * One swing of view p from 0 to 60 degrees around a pivot at its right edge and two of its
	 * heights above it, lasting 500 ms. When it ends, it either hands over to the mirrored swing
	 * or hides the ball layout.
	 */
	public void BallFirstAnimation() {


		RotateAnimation rotateAnimation = new RotateAnimation(0, 60, Animation.RELATIVE_TO_SELF, 1,
				Animation.RELATIVE_TO_SELF, -2);

		rotateAnimation.setDuration(500);
		rotateAnimation.setRepeatMode(Animation.REVERSE);
		rotateAnimation.setFillAfter(false);

		rotateAnimation.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {

				if (ballrun) {
					try {
						// This pause runs on the main thread, so drawing and input wait 200 ms
						// between swings.
						Thread.sleep(200);
					} catch (Exception ex) {
						Log.e(TAG, ex.getMessage(), ex);
					}
					BallSecondAnimation();
				} else {
					findViewById(R.id.layoutBall).setVisibility(View.GONE);

				}

			}

			public void onAnimationRepeat(Animation animation) {

			}
		});

		findViewById(R.id.p).startAnimation(rotateAnimation);
	}

	/**
	 * Read only when the first swing ends, so clearing it stops the loop after the current swing
	 * pair finishes, and at that point layoutBall is hidden.
	 */
	private boolean ballrun = true;

	/**
	 * Mirror of BallFirstAnimation on view p5: it swings from 0 to -60 degrees around a pivot at
	 * the left edge and two heights above. It always hands back to the first swing, since the stop
	 * check lives only there.
	 */
	private void BallSecondAnimation() {


		RotateAnimation rotateAnimation = new RotateAnimation(0, -60, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -2);

		rotateAnimation.setDuration(500);
		rotateAnimation.setRepeatMode(Animation.REVERSE);
		rotateAnimation.setFillAfter(false);

		rotateAnimation.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {

				try {
					Thread.sleep(200);
				} catch (Exception ex) {
					Log.e(TAG, ex.getMessage(), ex);
				}
				
				BallFirstAnimation();

			}

			public void onAnimationRepeat(Animation animation) {

			}
		});

		findViewById(R.id.p5).startAnimation(rotateAnimation);

	}

	/**
	 * Handles taps on the left menu by position, which relies on the entry order set in
	 * initLeftPanel.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 0:
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, SettingsActivity.class);
			startActivity(intent);
			break;
		case 1:
			leftRightSliderLayout.close();
			showDialerDialog();
			break;
		}
	}

	/**
	 * The hotline number resource is used both as the dialog title and as the tel: URI.
	 * ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
	 */
	private void showDialerDialog() {
		Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getString(R.string.hotline_phonenumber));
		builder.setNegativeButton(getString(R.string.hotline_cancle),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.setPositiveButton(getString(R.string.hotline_call),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Uri telUri = Uri.parse("tel:"
								+ getString(R.string.hotline_phonenumber));
						Intent intent = new Intent(Intent.ACTION_DIAL, telUri);
						startActivity(intent);
					}
				});
		final AlertDialog dialog = builder.create();
		dialog.show();
		return;
	}

	/**
	 * Page for a bitmap that is already available. The progress bar is added first and the image
	 * second, so the full-size image draws over the bar and covers it.
	 */
	private View getSlideImageLayout(Bitmap bm, int width, int height) {
		RelativeLayout imageRelativeLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams relativelayoutParamsImage = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams relativelayoutParamsProgressBar = new RelativeLayout.LayoutParams(
				width, height);
		relativelayoutParamsProgressBar.addRule(RelativeLayout.CENTER_IN_PARENT);

		ImageView iv = new ImageView(this);
		iv.setImageBitmap(bm);
		ProgressBar pb = new ProgressBar(this);
		iv.setOnClickListener(new ImageOnClickListener());

		imageRelativeLayout.addView(pb, relativelayoutParamsProgressBar);
		imageRelativeLayout.addView(iv, relativelayoutParamsImage);
		return imageRelativeLayout;
	}

	// Returns the page container and its (still empty) image view.
	private View[] getSlideImageLayout(int width, int height) {
		View[] view = new View[2];
		RelativeLayout imageRelativeLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams relativelayoutParamsImage = new RelativeLayout.LayoutParams(
				width, height);
		RelativeLayout.LayoutParams relativelayoutParamsProgressBar = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		relativelayoutParamsProgressBar.addRule(RelativeLayout.CENTER_IN_PARENT);

		ImageView iv = new ImageView(this);
		ProgressBar pb = new ProgressBar(this);
		iv.setOnClickListener(new ImageOnClickListener());

		imageRelativeLayout.addView(pb, relativelayoutParamsProgressBar);
		imageRelativeLayout.addView(iv, relativelayoutParamsImage);
		view[0] = imageRelativeLayout;
		view[1] = iv;
		return view;
	}

	/**
	 * Opens the programme list as a box of 295x238 dp, centred with a 22 dp top margin, or 260x260
	 * dp with a 32 dp margin on displays exactly 800 pixels high. Each call inflates and adds a
	 * new view and remembers it in playListLayout.
	 */
	public void displayPage() {

		int width = Utils.dip2px(this, 295);
		int height = Utils.dip2px(this, 238);
		int top = Utils.dip2px(this, 22);

		if (this.getWindowManager().getDefaultDisplay().getHeight() == 800) {
			width = Utils.dip2px(this, 260);
			height = Utils.dip2px(this, 260);
			top = Utils.dip2px(this, 32);

		}

		playListLayout = getLayoutInflater().inflate(R.layout.play_list, null);


		ScaleAnimationHelper scaleHelper = new ScaleAnimationHelper(this, Constant.KEY_FIRSTPAGE);

		scaleHelper.ScaleOutAnimation(playListLayout);

		// id used by removeLayout() to find the play list again
		playListLayout.setId(Constant.KEY_LAYOUT_ID);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);

		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		layoutParams.topMargin = top;

		layout_play_detail.addView(playListLayout, layoutParams);
		// The expand listener reads this flag to decide whether the next header tap closes the
		// list or opens it.
		isPlayList = true;

	}


	/**
	 * This finds the play list by the id Constant.KEY_LAYOUT_ID that displayPage assigns.
	 */
	public void removeLayout() {
		// Removes only the first view found with that id, so this removes at most one list view
		// per call.
		layout_play_detail.removeView(layout_play_detail.findViewById(Constant.KEY_LAYOUT_ID));

	}

	/**
	 * Runs the closing scale animation on the view from the latest displayPage call, so
	 * displayPage must have run before this. Clearing isPlayList lets the next header tap open the
	 * list again.
	 */
	public void dismissPage() {
		ScaleAnimationHelper scaleHelper = new ScaleAnimationHelper(this, Constant.KEY_SECONDPAGE);
		scaleHelper.ScaleInAnimation(playListLayout);
		isPlayList = false;
	}

	/**
	 * Fetches the banner list, stores the raw JSON in preferences and builds the new banner list
	 * from the stored and fresh JSON. onPostExecute rebuilds the slider on the UI thread whether
	 * or not the request worked.
	 */
	public class ActivitiesTask extends AsyncTask<String, Integer, String> {
		private String url = Utils.getAPI(R.string.api_get_activities);

		private String _responseText;
		private Context _context;
		private ArrayList<Banner> _banners;

		public ActivitiesTask(Context context) {
			_context = context;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				HttpResponseHolder holder = HttpRequester.send(url,
						HTTP_METHOD.GET, "", "");
				_responseText = holder.getResponse();
				// An answer other than 200 leaves the stored JSON and the list as they are.
				if (holder.getCode() != HttpURLConnection.HTTP_OK)
					return String.valueOf(holder.getCode());
				// The stored JSON has to be read before it is overwritten; in the other order
				// compareList would compare the response with itself.
				String json = SharedPreferencesHelper.getString(_context,
						"activities_json", "");
				SharedPreferencesHelper.putString(_context, "activities_json",
						_responseText);
				// lstBanner takes the new list on the UI thread, in onPostExecute. If the request
				// throws before this point, lstBanner keeps its old contents.
				_banners = Banner.compareList(json, _responseText);
				return String.valueOf(holder.getCode());
			} catch (SocketTimeoutException ste) {
				Log.e(TAG, ste.getMessage(), ste);
			} catch (IOException ioe) {
				Log.e(TAG, ioe.getMessage(), ioe);
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage(), ex);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String errorCode) {
			// doInBackground returns the HTTP code as text, or null when the request threw. Only
			// "200" replaces lstBanner.
			if (errorCode != null && errorCode.equals("200")) {
				lstBanner = _banners;
			}
			// On failure this rebuilds the slider from the current lstBanner, which queues the
			// downloads for any missing images again.
			initSlideImage();
		}

		/**
		 * Parses a programs array into list holders sorted by time and shows the currently playing
		 * item's times and name in the header views. Any parse error is logged and the list built
		 * so far is returned.
		 */
		private ArrayList<MenuListDataHolder> JsonToMenuList(String json) {
			ArrayList<MenuListDataHolder> lst = new ArrayList<MenuListDataHolder>();
			try {
				JSONObject jb = (JSONObject) new JSONTokener(json).nextValue();
				JSONArray array = jb.getJSONArray("programs");

				Map<Integer, JSONObject> programsByTime = new HashMap<Integer, JSONObject>();
				TreeMap treemap = null;
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = (JSONObject) array.get(i);
					// The sort key joins start and end with colons and spaces removed: "08:00" and
					// "09:30" give "08000930", which is 8000930. The TreeMap below sorts by start
					// and then end. Two programmes with the same start and end keep only the last
					// one. Times with seconds give 12 digits, which is beyond int, so parseInt
					// throws and the outer catch ends the parse.
					programsByTime.put(
							Integer.parseInt(item.getString("start_time")
									.replace(":", "").replaceAll(" ", "")
									+ item.getString("end_time")
											.replace(":", "")
											.replaceAll(" ", "")), item);
				}
				Iterator iterator = null;
				treemap = new TreeMap(programsByTime);
				iterator = treemap.keySet().iterator();
				JSONArray hostess = null;
				JSONObject topic;
				JSONObject item;
				String strHostess = "";
				String strHostessURL = "";
				String StartTime;
				String EndTime;
				int Now;
				boolean isPlaying = false;
				// Current local time as HHMM; 14:05 gives 1405.
				Now = new Date().getHours() * 100 + new Date().getMinutes();
				while (iterator.hasNext()) {
					item = (JSONObject) treemap.get(iterator.next());
					// A topic given as the JSON literal null arrives as the string "null" here. It
					// maps to no topic, and empty name and token strings are passed to the holder.
					if (item.getString("topic").equals("null"))
						topic = null;
					else
						topic = item.getJSONObject("topic");

					// Host names and avatar URLs are joined with a trailing ';'. Two hosts A and B
					// give "A;B;". Both strings are cleared after each programme.
					hostess = item.getJSONArray("hosts");
					for (int j = 0; j < hostess.length(); j++) {
						strHostess += ((JSONObject) hostess.get(j))
								.getString("name") 
								+ ";";
						strHostessURL += ((JSONObject) hostess.get(j))
								.getString("avatar_url")
								+ ";";
					}

					StartTime = item.getString("start_time");
					EndTime = item.getString("end_time");
					try {
						// Playing means start < now <= end. At 14:05, "14:00"-"15:00" gives 1400 <
						// 1405 and 1500 >= 1405, so it is playing. At exactly 14:00 the start test
						// fails.
						isPlaying = Integer.parseInt(StartTime.replace(":", "")) < Now
								&& Integer.parseInt(EndTime.replace(":", "")) >= Now;
					} catch (Exception ex) {

						Log.e(TAG, ex.getMessage(), ex);
					}

					lst.add(new MenuListDataHolder(item.getString("name"),
							StartTime, EndTime, item.getString("play_at"),
							topic == null ? "" : topic.getString("name"),
							topic == null ? "" : topic
									.getString("topic_token"), item
									.getBoolean("is_live"), strHostess,
							strHostessURL, isPlaying));
					strHostess = strHostessURL = "";
					// These are view writes, so this method may only be called on the main thread.
					if (isPlaying) {

						((TextView) MainActivity.this
								.findViewById(R.id.txtStartTime))
								.setText(StartTime);
						((TextView) MainActivity.this
								.findViewById(R.id.txtEndTime))
								.setText(EndTime);
						((TextView) MainActivity.this
								.findViewById(R.id.txtSubject))
								.setText(item.getString("name"));
						// If parsing the next programme's times throws, isPlaying keeps its old
						// value; resetting it here stops one playing programme from marking the
						// next as playing too.
						isPlaying = false;

					}

				}

			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage(), ex);
			}
			return lst;
		}
	}


	/**
	 * Downloads the user's avatar to the fixed crop image path. On success it shows the avatar and
	 * records its remote URL under "location", so GetUserInfoTask skips downloading the same URL
	 * again.
	 */
	private class DownloadAvatarTask extends AsyncTask<Void, Void, Boolean> {
		private Context _context;
		private String fileUrl;

		public DownloadAvatarTask(Context context, String fileUrl) {
			_context = context;
			this.fileUrl = fileUrl;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Makes sure the avatar folder on external storage exists before the download writes
			// there.
			File dir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + "galvenia" + "/avatar");
			if (!dir.exists()) {
				dir.mkdirs();
			}

			return HttpRequester.downloadFixedFile(fileUrl,
					Constants.CROP_IMG_PATH);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					userAvatar.setImageBitmap(Utils
							.getBitmapFromFile(Constants.CROP_IMG_PATH));
					SharedPreferencesHelper.putString(_context, "location",
							fileUrl);
				} catch (Exception e) {
					Toast.makeText(_context, e.getMessage(),
							Toast.LENGTH_SHORT).show();
					Log.e(TAG, e.getMessage(), e);
				}
			} else {
				Toast.makeText(_context,
						getString(R.string.get_avatar_failed),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Downloads queued banner images one after another on a worker thread and records each outcome
	 * on its DownloadList entry. On the main thread each successful file is decoded into the
	 * ImageView saved when its page was built. Failed entries keep showing the page's progress
	 * bar.
	 */
	private class DownloadBannerTask extends
			AsyncTask<Void, Void, ArrayList<DownloadList>> {
		private Context _context;
		private ArrayList<DownloadList> list;

		public DownloadBannerTask(Context context, ArrayList<DownloadList> list) {
			_context = context;
			this.list = list;
		}

		@Override
		protected ArrayList<DownloadList> doInBackground(Void... params) {

			for (int i = 0; i < list.size(); i++) {
				list.get(i).result = HttpRequester.downloadBannerImageFile(
						list.get(i).fileUrl, list.get(i).TargetFilePath);
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<DownloadList> result) {
			for (int i = 0; i < result.size(); i++) {
				try {

					// A decode error on one entry is shown as a toast and logged, and the loop
					// goes on to the remaining entries.
					if (result.get(i).result)
						result.get(i).TargetImageView.setImageBitmap(Utils
								.getBitmapFromFile(result.get(i).TargetFilePath));

				} catch (Exception e) {
					Toast.makeText(_context, e.getMessage(),
							Toast.LENGTH_SHORT).show();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
	}



	/**
	 * Looks up the logged-in user by phone number. A download of the avatar starts only when the
	 * server's avatar_url is not the string "null" and differs, ignoring case, from the URL stored
	 * under "location".
	 */
	private class GetUserInfoTask extends AsyncTask<String, Integer, String> {

		private String url = "http://" + Utils.HOST_NAME
				+ "/api/users/";

		private String _responseText;
		private Context _context;
		private String _phonenumber;

		public GetUserInfoTask(Context context, String phonenumber) {
			_context = context;
			_phonenumber = phonenumber;
		}

		@Override
		protected String doInBackground(String... params) {
			// The phone number is appended directly to the users path. With the default empty
			// number, the bare path is requested.
			try {
				HttpResponseHolder holder = HttpRequester.send(url
						+ _phonenumber, HTTP_METHOD.GET, "");
				_responseText = holder.getResponse();
				return String.valueOf(holder.getCode());
			} catch (SocketTimeoutException ste) {
				Log.e(TAG, ste.getMessage(), ste);
			} catch (IOException ioe) {
				Log.e(TAG, ioe.getMessage(), ioe);
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage(), ex);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && result.equals("200")) {
				try {
					JSONObject json = new JSONObject(_responseText);
					String remoteAvatarUrl = json.getString("avatar_url");
					String localAvatarUrl = SharedPreferencesHelper.getString(
							_context, "location", "");
					if (!remoteAvatarUrl.equalsIgnoreCase("null")
							&& !localAvatarUrl.equalsIgnoreCase(remoteAvatarUrl)) {

						DownloadAvatarTask task = new DownloadAvatarTask(
								_context, remoteAvatarUrl);
						task.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
					}
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}

	}

	/**
	 * Uses pageIndex, which the page-change listener keeps up to date, not the clicked view, to
	 * find the banner. A detail screen opens only when that banner has a non-empty activity URL.
	 */
	class ImageOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (lstBanner.get(pageIndex).getActivityUrl().length() != 0) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, ActivateDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", lstBanner.get(pageIndex).getTitle());
				bundle.putString("url", lstBanner.get(pageIndex).getActivityUrl());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}

	}

	class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		/**
		 * Records the page for ImageOnClickListener and slideLayout, then gives the selected
		 * background to the dot at index and the empty one to every other dot.
		 */
		@Override
		public void onPageSelected(int index) {
			pageIndex = index;
			slideLayout.setPageIndex(index);

			for (int i = 0; i < imageCircleViews.length; i++) {
				imageCircleViews[index]
						.setBackgroundResource(R.drawable.dot_selected);
				if (index != i) {
					imageCircleViews[i]
							.setBackgroundResource(R.drawable.dot_none);
				}
			}
		}

	}

	/**
	 * Fetches today's programme list. On HTTP 200 it replaces lstProgramesMenu and CurrentProgram
	 * on the worker thread. onPostExecute then fills the live panel from CurrentProgram and points
	 * the open list's adapter at the new data.
	 */
	class getProgramesTask extends AsyncTask<String, Integer, String> {

		private String url = Utils.getAPI(R.string.api_today_program);

		private String _responseText;

		@Override
		protected String doInBackground(String... params) {
			try {
				HttpResponseHolder holder = HttpRequester.send(url,
						HTTP_METHOD.GET);
				_responseText = holder.getResponse();
				// objs[0] is the current programme, which may be null, and objs[1]
				// is the full list. Both fields are assigned on the background thread.
				if (holder.getCode() == HttpURLConnection.HTTP_OK) {
					Object[] objs = MenuListDataHolder
							.JsonToMenuList(_responseText);
					// The list reference is replaced, not changed in place. onPostExecute hands it
					// to an adapter that already exists.
					lstProgramesMenu = (ArrayList<MenuListDataHolder>) objs[1];
					CurrentProgram = (MenuListDataHolder) objs[0];

				}
				return String.valueOf(holder.getCode());
			} catch (SocketTimeoutException ste) {
				Log.e(TAG, ste.getMessage(), ste);
			} catch (IOException ioe) {
				Log.e(TAG, ioe.getMessage(), ioe);
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage(), ex);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String errorCode) {

			if (errorCode != null && errorCode.equals("200")) {
				// After a successful response with no current programme, the header texts keep
				// whatever they showed before.
				if (CurrentProgram != null) {
					((TextView) MainActivity.this
							.findViewById(R.id.txtStartTime))
							.setText(CurrentProgram.startTime);
					((TextView) MainActivity.this
							.findViewById(R.id.txtEndTime))
							.setText(CurrentProgram.endTime);
					((TextView) MainActivity.this.findViewById(R.id.txtSubject))
							.setText(CurrentProgram.name);

					// An empty topic shows the default sliding subject, and in that case the host
					// text is left unchanged.
					if (CurrentProgram.topic.length() > 0) {

						((TextView) MainActivity.this
								.findViewById(R.id.txtSlidingSubject))
								.setText(CurrentProgram.topic
										+ "    ");
						if (CurrentProgram.hostess.length() > 0) {
							((TextView) MainActivity.this
									.findViewById(R.id.txtSlidingHostness))
									.setText(CurrentProgram.hostess);
						} else {
							((TextView) MainActivity.this
									.findViewById(R.id.txtSlidingHostness))
									.setText("");
						}

					} else {
						((TextView) MainActivity.this
								.findViewById(R.id.txtSlidingSubject))
								.setText(getString(R.string.play_window_sliding_subject));
					}
					// Same test the chat button uses in onClick, so the icon shows enabled exactly
					// when tapping it opens the chat.
					if (CurrentProgram.topic_token.length() > 0) {

						((ImageView) MainActivity.this
								.findViewById(R.id.imgChatRoom))
								.setBackgroundResource(R.drawable.chatroom_enabled);
					} else {
						((ImageView) MainActivity.this
								.findViewById(R.id.imgChatRoom))
								.setBackgroundResource(R.drawable.chatroom_disabled);
					}
				}
			}

			// The adapter takes the current list and is refreshed whatever the response was.
			// initListView builds a new adapter each time the list is opened.
			try {
				if (menuListAdapter != null) {
					menuListAdapter.dataList = lstProgramesMenu;
					menuListAdapter.notifyDataSetInvalidated();
				}
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage(), ex);
			}
		}
	}

	// Waits until the player is running and the programme list has loaded.
	class hideProgramesLoadingTask extends
			AsyncTask<String, Integer, String> {

		/**
		 * Polls once a second with no timeout. The loop ends only when the player reports playing
		 * and the programme list is non-empty. It reads lstProgramesMenu, which getProgramesTask
		 * replaces.
		 */
		@Override
		protected String doInBackground(String... params) {
			while ((!vlc
					.getVLCInstance(MainActivity.this)
					.isPlaying()) || lstProgramesMenu.size() <= 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ex) {
					Log.e(TAG, ex.getMessage(), ex);
				}
			}

			return null;
		}

		/**
		 * Swaps the loading ball and text for the programme panel. Clearing ballrun stops the ball
		 * loop when the current swing pair ends. StartAnimation needs initTranslate to have run,
		 * which onCreate does first.
		 */
		@Override
		protected void onPostExecute(String errorCode) {

			MainActivity.this.findViewById(R.id.txtStartTime).setVisibility(
					View.VISIBLE);
			MainActivity.this.findViewById(R.id.txtEndTime).setVisibility(
					View.VISIBLE);

			MainActivity.this.findViewById(R.id.txtSubject).setVisibility(
					View.VISIBLE);
			MainActivity.this.findViewById(R.id.ScaleLayout).setVisibility(
					View.VISIBLE);

			MainActivity.this.findViewById(R.id.txtSubject).setVisibility(
					View.VISIBLE);
			MainActivity.this.findViewById(R.id.txtLoading).setVisibility(
					View.GONE);
			MainActivity.this.findViewById(R.id.layoutBall).setVisibility(
					View.GONE);
			// Read by the first swing's end handler, which then hides layoutBall instead of
			// starting another swing.
			ballrun = false;
			
			StartAnimation();

		}
	}


	/**
	 * Handles a tap on a programme in the expanded list. Programmes without a topic token are
	 * ignored. Otherwise it resumes banner scroll, closes the list and opens the chat with the
	 * same extras as the header chat button.
	 */
	class ProgramesListView_ItemClick_listener implements
			OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The item comes from menuListAdapter, the adapter built by the latest initListView,
			// which getProgramesTask may have pointed at newer data since.
			MenuListDataHolder dataHolder = (MenuListDataHolder) menuListAdapter
					.getItem(position);
			String token = dataHolder.topic_token;
			if (token.length() > 0) {
				viewPager.startAutoScroll();
				dismissPage();

				Intent intent = new Intent();
				intent.setClass(MainActivity.this, ChatActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("topic_token", token);
				bundle.putString("start_time", dataHolder.startTime);
				bundle.putString("end_time", dataHolder.endTime);
				bundle.putString("name", dataHolder.name);
				bundle.putString("topic", dataHolder.topic);
				bundle.putString("host", dataHolder.hostess);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		}

	}

	/**
	 * Toggles the programme list. When it is closed and no programmes have loaded yet, a tap only
	 * starts a fetch, and the list opens on a later tap once data has arrived.
	 */
	class ProgramesListView_Expand_Shrink_listener implements OnClickListener {

		@Override
		public void onClick(View view) {
			if (isPlayList) {
				viewPager.startAutoScroll();
				dismissPage();
			} else {
				if (lstProgramesMenu.size() == 0) {
					initProgramList();
				} else {

					// Banner scroll pauses while the list covers the player area and resumes when
					// it is closed.
					viewPager.stopAutoScroll();
					displayPage();
					initListView();
				}
			}
		}

	}

	/**
	 * Runs only for activated users. The cached avatar file is shown at once, then the server is
	 * asked whether a newer avatar must be downloaded.
	 */
	private void compareAndDownloadAvatar() {
		if (Utils.isActivated(this)) {


			setAvatarUsingLocal();
			String phonenumber = SharedPreferencesHelper.getString(this,
					"phonenumber", "");

			GetUserInfoTask getUserInfoTask = new GetUserInfoTask(
					this, phonenumber);
			getUserInfoTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
		}
	}

	/**
	 * Shows the cropped avatar file if it exists. A decode error is shown as a toast and logged,
	 * and the current image stays.
	 */
	private void setAvatarUsingLocal() {
		if (FileSystemUtil.isFileExist(Constants.CROP_IMG_PATH)) {
			try {
				userAvatar.setImageBitmap(Utils
						.getBitmapFromFile(Constants.CROP_IMG_PATH));
			} catch (Exception e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * Reads the "update_locally" extra from getIntent() on every resume. When it is set, the
	 * cropped file is shown, or the default image if the file is missing or fails to decode.
	 */
	private void updateUserAvatarIfNecessary() {
		if (Utils.isActivated(this)) {

			boolean updateFromLocal = this.getIntent().getBooleanExtra(
					"update_locally", false);
			if (updateFromLocal) {
				if (FileSystemUtil.isFileExist(Constants.CROP_IMG_PATH)) {
					try {
						userAvatar.setImageBitmap(Utils
								.getBitmapFromFile(Constants.CROP_IMG_PATH));
					} catch (Exception e) {
						userAvatar.setImageResource(R.drawable.user);

						Toast.makeText(this, e.getMessage(),
								Toast.LENGTH_SHORT).show();
						Log.e(TAG, e.getMessage(), e);
					}
				} else {
					userAvatar.setImageResource(R.drawable.user);
				}
			}
		}
	}

	/**
	 * Sets the left-menu user name and the footer from the activation state: logout in red with
	 * the stored name, or login/register in black with the visitor label.
	 */
	private void updateUserInfo() {
		boolean isActivated = Utils.isActivated(this);
		if (isActivated) {
			footerButton.setText(getString(R.string.leftmenu_logout));
			userNameView.setText(SharedPreferencesHelper.getString(this,
					"name", ""));
			footerButton.setTextColor(Color.RED);
			footerButton.setBackgroundResource(R.drawable.logout_button);
		} else {
			userNameView.setText(getString(R.string.leftmenu_visitor));
			footerButton.setText(getString(R.string.leftmenu_login_register));
			footerButton.setTextColor(Color.BLACK);
			footerButton.setBackgroundResource(R.drawable.signin_button);
		}
	}

	/**
	 * Refreshes the user name, footer and avatar each time the screen returns to the front, for
	 * example after the login or settings screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		this.updateUserInfo();
		this.updateUserAvatarIfNecessary();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending runnable stops the one-minute programme refresh after the activity
		// is destroyed.
		handler.removeCallbacks(runnable);
		viewPager.stopAutoScroll();
	}

}
