/*
 * The first tab shows a carousel and controls the FM961 stream. onCreate sends the carousel
 * request, and handMessage parses the reply and builds the gallery and its dots. The static
 * mPlayer is the one player object: onResume prepares it, or takes over PlayFM961Aty's player
 * after that screen was opened, and onClick starts or stops it. SharedPreferenceUtil's playing
 * flag is the shared state that the play icon, the toggle and the exit dialog all read. The back
 * key opens showExitDialog, which the car tab calls as well.
 */
package com.galvenia.android.TabActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvenia.android.Bean.PictureBean;
import com.galvenia.android.R;
import com.galvenia.android.activity.BaseActivity;
import com.galvenia.android.activity.PlayFM961Aty;
import com.galvenia.android.constant.Constant;
import com.galvenia.android.tools.FinalBitmap;
import com.galvenia.android.tools.ParserTool;
import com.galvenia.android.tools.SharedPreferenceUtil;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;

import java.io.IOException;
import java.util.ArrayList;

/**
 * TabOneFM:tab的第一个页面
 * 首页轮播图（带圆点），FM961 的播放/暂停，点击 FM961 打开播放界面
 */
public class TabOneFM extends BaseActivity {

	/**
	 * The FM961 player shared by the tabs: their back dialogs stop and release it. Static so it
	 * keeps playing after the tabs finish with background playback.
	 */
	public static MediaPlayer mPlayer;
	private ImageView ivPlay;// 播放/暂停
	private Gallery gallery;// 轮播图
	private LinearLayout pointLinear;// 轮播图下的圆点
	/**
	 * Starts empty, so the adapter count is zero until handMessage replaces the list with the
	 * parsed one.
	 */
	private ArrayList<PictureBean> carouselBeans = new ArrayList<PictureBean>();
	/**
	 * Set when the FM961 screen is opened, so onResume knows which player it left behind.
	 */
	private boolean openedFM961;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// As in PlayFM961Aty: no views or player until the Vitamio libraries are ready.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		setContentView(R.layout.activity_tab_frist);
		findID();
		// The reply comes back later through handMessage with what set to TAG_HOMECAROUSEL.
		requst(TAG_HOMECAROUSEL, "post", Constant.URL_HOMECAROUSEL, null);
	}

	/**
	 * The FM961 label and the play button both route to this activity's onClick, which tells them
	 * apart by view id.
	 */
	private void findID() {
		TextView tvFM961 = (TextView) findViewById(R.id.fm961);
		tvFM961.setText("FM961");
		tvFM961.setOnClickListener(this);
		ivPlay = (ImageView) findViewById(R.id.home_pause);
		ivPlay.setOnClickListener(this);
		gallery = (Gallery) findViewById(R.id.tabone_image_gallery);
		pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
	}

	/**
	 * Creates and prepares the player for the FM961 stream, as PlayFM961Aty does.
	 */
	private void initPlayer() {
		String path = "mmsh://stream.example:20961/fm961";
		try {
			mPlayer = new MediaPlayer(this);
			mPlayer.setDataSource(path);
			// The exception types below are only printed, so onResume carries on with whatever
			// mPlayer holds at that point.
			mPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (openedFM961) {
			// Cleared at once, so a later resume from some other screen does not take
			// PlayFM961Aty's player again.
			openedFM961 = false;
			// Back from the FM961 screen: if it left a stream playing, that player is the one to
			// control.
			if (SharedPreferenceUtil.getSharedPreferenceIsPlaying(this)) {
				mPlayer = PlayFM961Aty.mPlayer;
			}
		}
		// A "playing" flag with no player behind it (the process was ended) is cleared.
		if (mPlayer == null || !mPlayer.isPlaying()) {
			SharedPreferenceUtil.setSharedPreferenceIsPlaying(this, false);
			// Nothing plays: the player may have been released by another screen (the tabs' back
			// dialogs, the FM961 screen) or never made in this process, so a fresh one is prepared.
			if (mPlayer != null)
				mPlayer.release();
			initPlayer();
		}
		// Example: if the flag is still true with a live player, the pause image home_btn_2x
		// shows; if the branch above cleared it, the play image shows.
		ivPlay.setBackgroundResource(SharedPreferenceUtil
				.getSharedPreferenceIsPlaying(this) ? R.drawable.home_btn_2x
				: R.drawable.home_btn_play_2x);
	}

	@Override
	protected void handMessage(Message msg) {
		super.handMessage(msg);
		switch (msg.what) {
		case TAG_HOMECAROUSEL:
			// The key matches the one BaseActivity.onComplete uses for TAG_HOMECAROUSEL.
			String json = msg.getData().getString("TAG_HOMECAROUSEL");
			// The list is replaced rather than added to, so a repeated reply rebuilds the carousel
			// from scratch.
			carouselBeans = ParserTool.parserHomeCarousel(json);
			initGallery();
			break;

		default:
			break;
		}
	}

	/**
	 * One image per carousel entry, and one dot each; the dot of the selected image is lit.
	 */
	private void initGallery() {
		// Old dots are dropped so that the number of dots always equals carouselBeans.size() after
		// a rebuild.
		pointLinear.removeAllViews();
		for (int i = 0; i < carouselBeans.size(); i++) {
			ImageView point = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// 5 pixels on the left and right; setMargins takes raw pixels, not dp.
			params.setMargins(5, 0, 5, 0);
			point.setLayoutParams(params);
			// The first dot starts lit because the gallery starts on position 0.
			point.setBackgroundResource(i == 0 ? R.drawable.dot_selected
					: R.drawable.dot_none);
			pointLinear.addView(point);
		}
		gallery.setAdapter(new GalleryAdapter());
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Example: with 4 dots and position 2, dots 0, 1 and 3 get dot_none and dot 2 gets
				// dot_selected.
				for (int i = 0; i < pointLinear.getChildCount(); i++) {
					pointLinear.getChildAt(i).setBackgroundResource(
							i == position ? R.drawable.dot_selected
									: R.drawable.dot_none);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Reads the carouselBeans field on every call, so a new list shows once an adapter is set
	 * again, as initGallery does after each reply.
	 */
	private class GalleryAdapter extends BaseAdapter {
		private FinalBitmap bitmap = new FinalBitmap(TabOneFM.this);

		@Override
		public int getCount() {
			return carouselBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// A recycled view already has its layout and scale type, so only a new view gets them.
			if (convertView == null) {
				imageView = new ImageView(TabOneFM.this);
				imageView.setLayoutParams(new Gallery.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				// FIT_XY stretches each picture to fill the slide and does not keep its aspect
				// ratio.
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				imageView = (ImageView) convertView;
			}
			// Runs for recycled views too, so every view always gets the URL of its current
			// position.
			bitmap.display(imageView, carouselBeans.get(position).getPictureUrl(), false);
			return imageView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_pause:
			// Same toggle as PlayFM961Aty: the shared flag says whether the stream plays.
			if (!SharedPreferenceUtil.getSharedPreferenceIsPlaying(this)) {
				// mPlayer is expected to be prepared here, since initPlayer and the stop branch
				// below both leave it prepared.
				mPlayer.start();
				SharedPreferenceUtil.setSharedPreferenceIsPlaying(this, true);
				ivPlay.setBackgroundResource(R.drawable.home_btn_2x);
			} else {
				mPlayer.stop();
				// A stopped player plays again only after it is prepared again.
				try {
					// Only an IOException is caught, and the flag and icon change even if this
					// prepare fails.
					mPlayer.prepare();
				} catch (IOException e) {
					e.printStackTrace();
				}
				SharedPreferenceUtil.setSharedPreferenceIsPlaying(this, false);
				ivPlay.setBackgroundResource(R.drawable.home_btn_play_2x);
			}
			break;
		case R.id.fm961:
			// While playing, the FM961 screen keeps the player it is given; otherwise it makes
			// its own.
			PlayFM961Aty.mPlayer = mPlayer;
			// Read by onResume when this tab shows again.
			openedFM961 = true;
			startActivity(new Intent(this, PlayFM961Aty.class));
			break;

		default:
			break;
		}
	}

	// 返回键弹出退出确认框，同其它tab
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the tab only through a dialog button; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The back-key dialog of this tab and the car tab. While playing: stop the player and exit, or
	 * exit and keep it playing; otherwise exit or cancel.
	 */
	static void showExitDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("确认要退出吗？");
		builder.setTitle("提示");
		// The buttons depend on the shared playing flag, not on mPlayer.isPlaying().
		if (SharedPreferenceUtil.getSharedPreferenceIsPlaying(activity)) {
			builder.setPositiveButton("直接退出",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Works on TabOneFM's static mPlayer for whichever tab opened the
							// dialog.
							mPlayer.stop();
							mPlayer.release();
							SharedPreferenceUtil.setSharedPreferenceIsPlaying(activity, false);
							activity.finish();
						}
					});
			builder.setNegativeButton("后台播放",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Leaving the flag true is what later tells onResume and this dialog
							// that the stream still plays.
							SharedPreferenceUtil.setSharedPreferenceIsPlaying(activity, true);
							activity.finish();
						}
					});
		} else {
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Released without stop, because by the flag nothing is playing.
							mPlayer.release();
							SharedPreferenceUtil.setSharedPreferenceIsPlaying(activity, false);
							activity.finish();
						}
					});
			// A null listener only dismisses the dialog, and the activity stays open.
			builder.setNegativeButton("取消", null);
		}
		builder.create().show();
	}

}
