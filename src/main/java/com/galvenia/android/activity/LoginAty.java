/*
 * Login screen: the submit button trims the user name, the password and a hidden step field, and
 * posts them as pwuser, pwpwd and step to the login URL under TAG_LOGINILLAGEQUERY. The class
 * redeclares mTag and handler and overrides requst, onComplete and processMessage, so the request
 * tag, routing and delivery all use its own fields rather than the base class's. Its handler
 * parses the response with ParserTool.parserLogin, then either opens TabFiveMe or shows the
 * returned message. The cancel text finishes the activity.
 */
package com.galvenia.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galvenia.android.Bean.CarIlligalBean;
import com.galvenia.android.Bean.LoginBean;
import com.galvenia.android.R;
import com.galvenia.android.TabActivity.TabFiveMe;
import com.galvenia.android.network.AnsyncRequst;
import com.galvenia.android.network.RequestListener;
import com.galvenia.android.tools.ParserTool;
import com.galvenia.android.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.message.BasicNameValuePair;

// LoginAty
public class LoginAty extends BaseFragementActivity implements
		android.view.View.OnClickListener, RequestListener {

	private EditText username, password, step1;
	private Button submit;

	String URL_LOGINILLAGEQUERY = "https://www.site.example/login.php";

	private String carillegalJson;

	private String loginJson;

	private TextView tv_cancle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		username = (EditText) findViewById(R.id.edit_username);
		password = (EditText) findViewById(R.id.edit_password);
		step1 = (EditText) findViewById(R.id.edit_step);
		submit = (Button) findViewById(R.id.tab_five_login);

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String username1 = username.getText().toString().trim();
				String password1 = password.getText().toString().trim();
				String step = step1.getText().toString().trim();
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("pwuser", username1));
				params.add(new BasicNameValuePair("pwpwd", password1));
				params.add(new BasicNameValuePair("step", step));
				// The response comes back through this class's onComplete, because requst passes
				// this activity as listener and onComplete is overridden.
				requst(TAG_LOGINILLAGEQUERY, "post",
						URL_LOGINILLAGEQUERY, params);
			}
		});
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		tv_cancle.setVisibility(View.VISIBLE);
		tv_cancle.setText("取消");
		tv_cancle.setOnClickListener(this);
		// The step field is hidden, but its text is still sent as the step parameter.
		step1.setVisibility(View.GONE);
		initViews();
	}
	
	protected Context getActivity() {
		return null;
	}
	
	@Override
	public synchronized void requst(int tag, String HttpMethord, String url,
			List<NameValuePair> parameters) {
		System.out.println("222222222");

		mTag = tag;
		if (!(NetworkUtil.isNetworkConnected(this))) {

			Toast.makeText(this, "无网络服务，请检查您的网络!", Toast.LENGTH_SHORT).show();

		} else {

			AnsyncRequst.requst(url, HttpMethord, parameters, this);

		}

	}

	@Override
	public void onError(String json) {

	}

	/**
	 * Hides the base class's mTag; only this class's requst and onComplete read and write it.
	 */
	private int mTag = 0;

	/**
	 * Hides the base handler, so messages posted by this class's processMessage come here instead
	 * of reaching handMessage.
	 */
	protected Handler handler = new Handler() {

		private LoginBean loginbean;
		private CarIlligalBean bean;

		@Override
		public void handleMessage(Message msg) {
			// The login response is stored in loginJson. The forum answers {"html": message} either
			// way: the message of a successful login opens TabFiveMe, any other message is shown.
			switch (msg.what) {
			case TAG_LOGINILLAGEQUERY:

				loginJson = msg.getData().getString("TAG_LOGINILLAGEQUERY");
				loginbean = ParserTool.parserLogin(loginJson);
				if (loginbean.getHtml() != null && loginbean.getHtml().startsWith("登录成功")) {
					Intent intent = new Intent(LoginAty.this, TabFiveMe.class);
					// LoginAty is not finished, so it stays below TabFiveMe in the back stack.
					startActivity(intent);
				} else if (loginbean.getHtml() != null) {
					// When the html is null, neither branch runs and nothing is shown.
					Toast.makeText(LoginAty.this, loginbean.getHtml(), Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onComplete(String json) {
		System.out.println("BaseActivity-->" + json);
		switch (mTag) {
		// Only TAG_LOGINILLAGEQUERY is routed; the other base tags are not handled here.
		case TAG_LOGINILLAGEQUERY:
			System.out.println("11111111111");
			processMessage(TAG_LOGINILLAGEQUERY, "TAG_LOGINILLAGEQUERY", json);
			break;
		}
	}

	@Override
	public synchronized void processMessage(int tag, String key, String json) {
		Message msg = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putString(key, json);
		msg.setData(data);
		msg.what = tag;
		handler.sendMessage(msg);
	}

	private void initViews() {

	}

	/**
	 * 获得请求后的Cookie
	 */
	private void getCookie(HttpClient httpClient) {
		// 获取登录cookie
		List<Cookie> cookies = ((AbstractHttpClient) httpClient)
				.getCookieStore().getCookies();
		System.out.print("cookies---------->" + cookies);

		StringBuffer sb = new StringBuffer();
		// Cookies with an empty name or value are skipped; the rest are appended as name=value; in
		// store order.
		for (int i = 0; i < cookies.size(); i++) {
			Cookie cookie = cookies.get(i);
			String cookieName = cookie.getName();
			String cookieValue = cookie.getValue();
			if (!TextUtils.isEmpty(cookieName) && !TextUtils.isEmpty(cookieValue)) {
				sb.append(cookieName + "=");
				sb.append(cookieValue + ";");
			}
		}
		

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_cancle:
			LoginAty.this.finish();
			break;

		default:
			break;
		}
	}

}
