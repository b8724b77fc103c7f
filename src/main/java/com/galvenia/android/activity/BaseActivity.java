/*
 * Base activity that registers itself with AppManager on create, removes its class on destroy, and
 * runs network requests for subclasses. requst stores the tag, checks connectivity and hands the
 * call to AnsyncRequst with this activity as listener. onComplete then picks a Bundle key from the
 * stored tag, and processMessage posts the body to the handler, which calls handMessage on the
 * thread that created the activity.
 */
package com.galvenia.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.galvenia.android.network.AnsyncRequst;
import com.galvenia.android.network.RequestListener;
import com.galvenia.android.tools.AppManager;
import com.galvenia.android.util.NetworkUtil;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * BaseActivity：用来把一些重复的方法放到这个类里面
 */
public class BaseActivity extends Activity implements View.OnClickListener,RequestListener {

	// ************************************************网络请求方法相关参数及方法 **********************************************************
	public static final int TAG_HOMECAROUSEL = 565;

	/**
	 * Only one tag is held: each requst call overwrites it, so onComplete labels a response with
	 * the tag of the most recent request.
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
		switch (mTag) {
		case TAG_HOMECAROUSEL:
			System.out.println("11111111111");
			// Only TAG_HOMECAROUSEL is routed; a response under any other tag is not posted.
			processMessage(TAG_HOMECAROUSEL, "TAG_HOMECAROUSEL", json);
			break;
		

		}

	}

	public void onError(String json) {

	}

	
	
	public synchronized void requst(int tag, String HttpMethord, String url,
			List<NameValuePair> parameters) {
		System.out.println("222222222");
		
		mTag = tag;
		// Without a connection, only a toast is shown and no request is started, although mTag has
		// already been set.
		if (!(NetworkUtil.isNetworkConnected(this))) {

			Toast.makeText(this, "无网络服务，请检查您的网络!", Toast.LENGTH_SHORT).show();

		} else {
			
			AnsyncRequst.requst(url, HttpMethord, parameters, this);
			
		}
		
		
	}

	public void onClick(View arg0) {

	}

	/**
	 * The body is stored under key and msg.what is set to tag; handMessage reads it back
	 * with the same key.
	 */
	public synchronized void processMessage(int tag, String key, String json) {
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
		// Removal passes the class, while addActivity in onCreate passed the instance.
		AppManager.getInstance().remove(getClass());

	}

	public boolean isInternet() {
		return NetworkUtil.isNetworkConnected(this);
	}

}
