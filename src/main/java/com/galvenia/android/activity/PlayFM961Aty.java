package com.galvenia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvenia.android.R;
import com.galvenia.android.tools.SharedPreferenceUtil;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;

import java.io.IOException;

/**
 * Screen for a single fixed audio stream played through the Vitamio MediaPlayer. A player is built
 * unless the static one is playing; the "is playing" flag in shared preferences decides which button
 * image is shown.
 */
public class PlayFM961Aty extends Activity implements View.OnClickListener{
	
	private ImageButton btnPlay;//播放按钮
	/**
	 * Static so the player keeps running after this activity finishes with background playback,
	 * and is reused when the screen is opened again.
	 */
	public static MediaPlayer mPlayer;
	private static final String TAG = "PlayFM961Aty";
	private MediaController mediaController;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Return before the layout is set if the Vitamio libraries are not ready, so no views or
		// player exist.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		setContentView(R.layout.activity_playfm961);
		findID();
		
		mediaController = new MediaController(this);
		addContentView(mediaController, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 100));
		
		String path = "mmsh://stream.example:20961/fm961";
		
		//判断是否正在播放，如果已播放，则不再创建播放器
		System.out.println("----------------------------------->PlayFM961"+SharedPreferenceUtil.getSharedPreferenceIsPlaying(PlayFM961Aty.this));
		try {
			// Only build and prepare a new player when nothing is playing. Otherwise the existing
			// static player keeps running and only the button image changes. As in TabOneFM, a
			// "playing" flag with no player behind it (the process was ended) is cleared, and the
			// player that is replaced is released.
			if(mPlayer == null || !mPlayer.isPlaying()){
				SharedPreferenceUtil.setSharedPreferenceIsPlaying(PlayFM961Aty.this, false);
				if (mPlayer != null)
					mPlayer.release();
				mPlayer = new MediaPlayer(this);
				mPlayer.setDataSource(path);
				mPlayer.prepare();
				btnPlay.setBackgroundResource(R.drawable.home_btn_play_2x);
			}else{
				btnPlay.setBackgroundResource(R.drawable.home_btn_2x);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// The stream cannot be reached: nothing is prepared, so play is not offered.
			btnPlay.setEnabled(false);
			Toast.makeText(this, "无法连接电台，请稍后再试", Toast.LENGTH_SHORT).show();
		}
		
	}
	private void setOnclick() {
	}
	private void findID() {
		ImageView ivChat =  (ImageView) findViewById(R.id.iv_chat);
		ivChat.setVisibility(View.VISIBLE);
		TextView tvFM961 = (TextView) findViewById(R.id.text_fm);
		tvFM961.setVisibility(View.VISIBLE);
		ImageView ivListen = (ImageView) findViewById(R.id.iv_listen);
		ivListen.setVisibility(View.VISIBLE);
		btnPlay = (ImageButton) findViewById(R.id.play_fm_btn);
		btnPlay.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_fm_btn:
			System.out.println("----------------------------------->PlayFM961"+SharedPreferenceUtil.getSharedPreferenceIsPlaying(PlayFM961Aty.this));
			//如果还没播放，则不停的播放,否则停止播放
			if(!SharedPreferenceUtil.getSharedPreferenceIsPlaying(PlayFM961Aty.this)){
				mPlayer.start();
				SharedPreferenceUtil.setSharedPreferenceIsPlaying(PlayFM961Aty.this, true);
				btnPlay.setBackgroundResource(R.drawable.home_btn_2x);
			}else{
				mPlayer.stop();
				// A stopped player plays again only after it is prepared again.
				try {
					mPlayer.prepare();
				} catch (IOException e) {
					e.printStackTrace();
					btnPlay.setEnabled(false);
					Toast.makeText(this, "无法连接电台，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				btnPlay.setBackgroundResource(R.drawable.home_btn_play_2x);
				SharedPreferenceUtil.setSharedPreferenceIsPlaying(PlayFM961Aty.this, false);
			}
			break;

		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK://返回键
			System.out.println(""+mPlayer.isPlaying());
			// The dialog is shown only while the player is actually playing. Otherwise the screen
			// simply closes and the player is released.
			if(mPlayer.isPlaying()){
				AlertDialog.Builder stopDialog = new AlertDialog.Builder(this);
				stopDialog.setMessage("请问要停止收听广播吗？");
				stopDialog.setTitle("提示");
				stopDialog.setPositiveButton("停止播放", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//直接停止，退出
						mPlayer.stop();
						mPlayer.release();
						SharedPreferenceUtil.setSharedPreferenceIsPlaying(PlayFM961Aty.this, false);
						PlayFM961Aty.this.finish();
					}
				});
				// Background playback keeps the flag true and leaves the static player running
				// after finish().
				stopDialog.setNegativeButton("后台播放", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//关闭界面，继续在后台播放
						SharedPreferenceUtil.setSharedPreferenceIsPlaying(PlayFM961Aty.this, true);
						Toast.makeText(PlayFM961Aty.this, "可以在播放的同时查看本应用的其它界面", Toast.LENGTH_SHORT).show();
						PlayFM961Aty.this.finish();
					}
				});
				stopDialog.create().show();
				
			}else{//界面退出，不播放
				this.finish();
				mPlayer.release();
			}
			return true;
		}
		// Other keys (volume and the rest) get their default handling.
		return super.onKeyDown(keyCode, event);
	}

}
