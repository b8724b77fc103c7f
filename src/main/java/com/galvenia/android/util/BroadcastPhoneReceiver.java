/*
 * Controls vlc playback of the mms_url stream around phone calls. onReceive handles outgoing-call
 * broadcasts itself and passes phone-state broadcasts to doReceivePhone, which reads the current
 * call state from TelephonyManager. If something is playing when a call starts, a vlc task is run
 * with flag false and isAutoStop is set. When the phone is idle again, a task with flag true runs
 * only if isAutoStop is set and nothing is playing. The flag is static, so every instance of this
 * receiver shares it.
 */
package com.galvenia.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.galvenia.android.R;
import com.galvenia.android.player.vlc;

public class BroadcastPhoneReceiver extends BroadcastReceiver {
	//TEL
	public final static String B_PHONE_STATE = TelephonyManager.ACTION_PHONE_STATE_CHANGED;
	private final String TAG = "BroadcastPhoneReceiver";
	/**
	 * Static so the value lasts between broadcasts, because Android may create a fresh receiver
	 * object for each broadcast it delivers.
	 */
	private static boolean isAutoStop = false;
	@Override
	public void onReceive(Context context, Intent intent) {
		String str_checkBroadcastAction = intent.getAction();
		Log.i(TAG, "[Broadcast]" + str_checkBroadcastAction);

		if (str_checkBroadcastAction
				.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {// 去电时，响应Intent.ACTION_NEW_OUTGOING_CALL 广播
			if (vlc.getVLCInstance(GalveNiaApplication.getInstance().getApplicationContext()).isPlaying()) {
				// Set before the task runs, so the later idle state still sees it even if
				// constructing or executing the task throws.
				isAutoStop = true;
				try {
					new vlc(GalveNiaApplication.getInstance().getApplicationContext(), GalveNiaApplication.getInstance()
							.getString(R.string.mms_url), false).execute();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}

		if (str_checkBroadcastAction.equals(B_PHONE_STATE)) {
			Log.i(TAG, "[Broadcast]PHONE_STATE");
			doReceivePhone(context, intent);
		}
	}

	public void doReceivePhone(Context context, Intent intent) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The state comes from TelephonyManager, not from the intent's extras.
		int state = telephony.getCallState();
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:// 如果刚响铃时
			if (vlc.getVLCInstance(GalveNiaApplication.getInstance().getApplicationContext()).isPlaying()) {
				isAutoStop = true;
				try {
					new vlc(GalveNiaApplication.getInstance().getApplicationContext(), GalveNiaApplication.getInstance()
							.getString(R.string.mms_url), false).execute();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
			break;
		case TelephonyManager.CALL_STATE_IDLE:// 如果是挂电话后（空闲）
			// Set only by the ringing or outgoing-call branches when something was playing. A call
			// that arrives with nothing playing leaves it false, so hanging up starts nothing.
			if (isAutoStop) {
				if (!vlc.getVLCInstance(GalveNiaApplication.getInstance().getApplicationContext()).isPlaying()) {
					new vlc(GalveNiaApplication.getInstance().getApplicationContext(), GalveNiaApplication.getInstance()
							.getString(R.string.mms_url), true).execute();
				}
				// Cleared whether or not a task ran, so later idle broadcasts do nothing until
				// another call sets the flag again.
				isAutoStop = false;
			}
			break;
		default:
			break;
		}
	}

}
