/*
 * Shows the "Me" tab, with a title and a login row that opens the login screen, and intercepts
 * Back to confirm exit. The activity itself is the login row's click listener, and the base
 * class's onClick runs before its own handling. The exit dialog depends on the stored playing
 * flag. Before finishing, it either stops and releases, only releases, or leaves running the
 * player in TabOneFM.mPlayer.
 */
package com.galvenia.android.TabActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvenia.android.R;
import com.galvenia.android.activity.BaseFragementActivity;
import com.galvenia.android.activity.LoginAty;
import com.galvenia.android.tools.SharedPreferenceUtil;

public class TabFiveMe extends BaseFragementActivity {
	private TextView title;
	private RelativeLayout rel_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tab_five);
		title = (TextView) findViewById(R.id.text_title);
		// The title view is made visible and labelled 我 ("Me") for this tab.
		title.setVisibility(View.VISIBLE);
		title.setText("我");
		rel_login = (RelativeLayout) findViewById(R.id.five_rel_login);
		// This compiles because the base activity is a View.OnClickListener, so taps reach the
		// onClick below.
		rel_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base handling runs for every tap. Only the login row has a case here; other ids fall
		// through with nothing more done.
		super.onClick(v);
		// The login row opens the login screen.
		int id = v.getId();
		switch (id) {
		case R.id.five_rel_login:
			startActivity(new Intent(this, LoginAty.class));
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { // 返回键设置
		// Back is consumed and shows the exit dialog; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// While playing, 直接退出 ("exit directly") stops and releases the player and 后台播放 ("play
			// in background") leaves it running. Otherwise, 确定 releases it and 取消 only dismisses
			// the dialog.
			if (SharedPreferenceUtil
					.getSharedPreferenceIsPlaying(TabFiveMe.this)) {

				AlertDialog.Builder builder = new AlertDialog.Builder(TabFiveMe.this);
				builder.setMessage("确认要退出吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("直接退出",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								TabOneFM.mPlayer.stop();
								TabOneFM.mPlayer.release();

								SharedPreferenceUtil.setSharedPreferenceIsPlaying(TabFiveMe.this,false);
								finish();
							}
						});

				builder.setNegativeButton("后台播放",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The flag stays true and the player is not touched, so playback
								// continues once the screen finishes.
								SharedPreferenceUtil.setSharedPreferenceIsPlaying(TabFiveMe.this,true);
								finish();
							}
						});
				builder.create().show();
			} else {
				System.out.println("1111111111111111111111");
				AlertDialog.Builder builder = new AlertDialog.Builder(TabFiveMe.this);
				builder.setMessage("确认要退出吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								TabOneFM.mPlayer.release();
								SharedPreferenceUtil.setSharedPreferenceIsPlaying(TabFiveMe.this,false);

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
			// Consumed here, so Back never closes the screen without a dialog choice.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
