/*
 * Starts password recovery for a mobile number. The number is validated, then posted to the
 * server's forgetpwd endpoint, and the status code decides the next screen. A 200 opens
 * ResetPasswordActivity. A 404 sends the user to QuickRegActivity with the number and closes this
 * screen. A 410 only shows a message. ForgetpwdVcodeTask runs the request off the UI thread and
 * shares the activity's non-cancelable progress dialog, which stays up until the response or the
 * failure arrives.
 */
package com.galvenia.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.galvenia.android.R;
import com.galvenia.android.util.HttpRequester;
import com.galvenia.android.util.Utils;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class ForgetPasswordActivity extends Activity implements
		View.OnClickListener {
	private final static String TAG = "ForgetPasswordActivity";

	ProgressDialog progressDialog;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(R.string.forget_password_activity_waiting));
		progressDialog.setMessage(getString(R.string.forget_password_activity_sending));
		progressDialog.setCancelable(false); // 表示该对话框无法取消

		findViewById(R.id.header_back).setOnClickListener(this);
		findViewById(R.id.findpassword).setOnClickListener(this);

		((EditText) findViewById(R.id.phonenum))
				.setInputType(InputType.TYPE_CLASS_NUMBER);
		((EditText) findViewById(R.id.phonenum)).requestFocus(); // 初始获得焦点
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);// 初始打开键盘
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			this.finish();
			break;
		case R.id.findpassword:
			sendFindPwdVcode();
			break;
		default:
			break;
		}
	}

	private void sendFindPwdVcode() {
		String phoneNumber = ((EditText) findViewById(R.id.phonenum)).getText()
				.toString().trim();

		// The trimmed text is checked by Utils.IsValidMobileNo. A rejected number shows a toast
		// and no request is sent.
		if (!Utils.IsValidMobileNo(phoneNumber)) {
			Toast.makeText(this, getString(R.string.forget_password_activity_phonenumber),
					Toast.LENGTH_SHORT).show();
			return;
		}

		ForgetpwdVcodeTask task = new ForgetpwdVcodeTask(this, phoneNumber);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void startQuickRegActivity(String phonenumber) {
		Intent intent = new Intent();
		intent.setClass(this, QuickRegActivity.class);
		intent.putExtra("phonenumber", phonenumber);
		startActivity(intent);
	}

	/**
	 * Reads the phone field again when the response arrives instead of using the task's copy, so
	 * it passes on whatever the field holds at that moment.
	 */
	private void startResetPasswordActivity() {
		String phonenumber = ((EditText) findViewById(R.id.phonenum)).getText()
				.toString().trim();
		Intent intent = new Intent();
		intent.putExtra("phonenumber", phonenumber);
		intent.setClass(this, ResetPasswordActivity.class);
		startActivity(intent);
	}

	private class ForgetpwdVcodeTask extends AsyncTask<String, Integer, String> {
		private String url = "http://" + Utils.HOST_NAME + "/api/users/";
		private String _phonenumber;
		private Context _context;

		public ForgetpwdVcodeTask(Context context, String phonenumber) {
			_context = context;
			_phonenumber = phonenumber;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// The number goes into the path unencoded, giving .../api/users/<phone>/forgetpwd,
				// with an empty form body. The status code comes back as text; any exception is
				// logged and gives null.
				HttpRequester.HttpResponseHolder holder = HttpRequester.send(url
						+ _phonenumber + "/forgetpwd", HttpRequester.HTTP_METHOD.POST,
						"x-www-form-urlencoded", "");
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
			progressDialog.dismiss();
			// Statuses other than 200, 404 and 410 only dismiss the dialog, with no message. A
			// null result means the request threw, and the unknown-error toast is shown.
			if (result != null) {
				if (result.equals("200")) { // 请求成功
					startResetPasswordActivity();
				} else if (result.equals("404")) { // 用户不存在
					Toast.makeText(_context, getString(R.string.forget_password_activity_usercannotfound),
							Toast.LENGTH_SHORT).show();
					startQuickRegActivity(_phonenumber);
					// This activity finishes after QuickRegActivity starts, so backing out of
					// registration skips this screen.
					ForgetPasswordActivity.this.finish();
				} else if (result.equals("410")) { // 上一个验证码已过期
					Toast.makeText(_context, getString(R.string.forget_password_activity_vcodeoverdue),
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(_context, getString(R.string.forget_password_activity_unknown),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
