/*
 * Base for fragment-based activities, with the same request pipeline and AppManager registration
 * as BaseActivity. requst stores the tag and starts AnsyncRequst when connected, and onComplete
 * maps the tag to a Bundle key equal to the constant's name. processMessage then posts the body
 * through the handler to handMessage, which subclasses override.
 */
package com.galvenia.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.galvenia.android.network.AnsyncRequst;
import com.galvenia.android.network.RequestListener;
import com.galvenia.android.tools.AppManager;
import com.galvenia.android.util.NetworkUtil;

import java.util.List;

import org.apache.http.NameValuePair;

public class BaseFragementActivity extends FragmentActivity implements
		View.OnClickListener, RequestListener {

	// ************************************************网络请求方法相关参数及方法 **********************************************************
	public static final int TAG_PICSPEAKING = 565;
	public static final int TAG_USEDCAR = 566;
	public static final int TAG_CRAMERA = 567;
	public static final int TAG_NEWPACKAGE = 569;
	/**
	 * TAG_LOGINILLAGEQUERY has no case in onComplete here, so a subclass using it must route the
	 * response itself, as LoginAty does.
	 */
	public static final int TAG_LOGINILLAGEQUERY = 578;
	public static final int TAG_CLOTHINGSIGHT = 579;
	public static final int TAG_PHOTOARTIST = 580;

	/**
	 * Holds the tag of the latest requst call; onComplete reads it when the response arrives.
	 */
	private int mTag = 0;

	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handMessage(msg);
		};
	};

	protected void handMessage(Message msg) {

	}

	public void onComplete(String json) {
		System.out.println("BaseActivity-->" + json);
		// The key is the constant's name, so TAG_USEDCAR is stored as "TAG_USEDCAR", and
		// handMessage must read the same string; unmatched tags are dropped.
		switch (mTag) {
		case TAG_PICSPEAKING:
			System.out.println("11111111111");
			processMessage(TAG_PICSPEAKING, "TAG_PICSPEAKING", json);
			break;
		case TAG_USEDCAR:
			System.out.println("11111111111");
			processMessage(TAG_USEDCAR, "TAG_USEDCAR", json);
			break;
		case TAG_CRAMERA:
			System.out.println("11111111111");
			processMessage(TAG_CRAMERA, "TAG_CRAMERA", json);
			break;
		case TAG_NEWPACKAGE:
			processMessage(TAG_NEWPACKAGE, "TAG_NEWPACKAGE", json);
			break;

		case TAG_CLOTHINGSIGHT:
			processMessage(TAG_CLOTHINGSIGHT, "TAG_CLOTHINGSIGHT", json);
			break;

		case TAG_PHOTOARTIST:
			processMessage(TAG_PHOTOARTIST, "TAG_PHOTOARTIST", json);
			break;
		}

	}

	public void onError(String json) {

	}

	public synchronized void requst(int tag, String HttpMethord, String url,
			List<NameValuePair> parameters) {
		System.out.println("222222222");

		mTag = tag;
		// With no connection, only a toast is shown and no request is started for this tag.
		if (!(NetworkUtil.isNetworkConnected(this))) {

			Toast.makeText(this, "无网络服务，请检查您的网络!", Toast.LENGTH_SHORT).show();

		} else {

			AnsyncRequst.requst(url, HttpMethord, parameters, this);

		}

	}

	public void onClick(View arg0) {

	}

	public synchronized void processMessage(int tag, String key, String json) {
		// Posting through the handler makes handMessage run on the handler's thread rather than
		// inside the listener callback.
		Message msg = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putString(key, json);
		msg.setData(data);
		msg.what = tag;
		handler.sendMessage(msg);
	}

	// ************************************************网络请求方法相关参数及方法 **********************************************************
	// ************************************************退出相关参数及方法 **********************************************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Removal is by class, while registration in onCreate is by instance.
		AppManager.getInstance().remove(getClass());

	}

	public boolean isInternet() {
		return NetworkUtil.isNetworkConnected(this);
	}

}
