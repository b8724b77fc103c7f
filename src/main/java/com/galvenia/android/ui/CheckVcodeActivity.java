/*
 * Lets the user enter a numeric verification code for the phone number in the launching intent. It
 * checks the code with the server and, on success, opens ActivateActivity with the phone number,
 * code and name. A 30-second countdown on the countdown view controls resending: each timer tick
 * lowers the shared period, and at zero the view shows a resend prompt and isSendEnable turns on.
 * Both network calls run as AsyncTasks that share one non-cancelable progress dialog. The timer is
 * cancelled in onDestroy.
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
import android.widget.TextView;
import android.widget.Toast;

import com.galvenia.android.R;
import com.galvenia.android.util.HttpRequester;
import com.galvenia.android.util.Utils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class CheckVcodeActivity extends Activity implements
		View.OnClickListener {
	private final static String TAG = "CheckVcodeActivity";

	/**
	 * Remaining countdown in milliseconds. It is reset to 30000 on every resume and whenever it
	 * reaches zero, and it is only changed on the UI thread through CountDownTimerTask.
	 */
	private int period = 30000;
	/**
	 * Tick spacing in milliseconds. Each tick subtracts a fixed 1000 from period, so changing this
	 * alone changes how fast the display runs, not how much each tick counts down.
	 */
	private int interval = 1000;
	Timer timer = new Timer();
	TimerTask task;

	private ProgressDialog progressDialog;
	private TextView countDownView;
	/**
	 * True only after a countdown reaches zero; tapping the countdown view sends a new code only
	 * while this is set.
	 */
	boolean isSendEnable = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_vcode);

		findViewById(R.id.header_back).setOnClickListener(this);
		findViewById(R.id.confirm).setOnClickListener(this);
		countDownView = (TextView) findViewById(R.id.countdown);
		countDownView.setOnClickListener(this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(R.string.check_vcode_activity_waiting));
		progressDialog.setMessage(getString(R.string.check_vcode_activity_sending));
		progressDialog.setCancelable(false); // 表示该对话框无法取消

		((EditText) findViewById(R.id.vcode)).setInputType(InputType.TYPE_CLASS_NUMBER);
		((EditText) findViewById(R.id.vcode)).requestFocus(); // 初始获得焦点
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);// 初始打开键盘
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A TimerTask cannot be scheduled twice, so each resume cancels the old task and builds a
		// new one. The label starts at 30 because the first tick runs after a 1000 ms delay and
		// then shows 29.
		if (task != null) {
			task.cancel();
		}
		period = 30000;
		task = new CountDownTimerTask();
		countDownView.setText("30" + getString(R.string.check_vcode_activity_second));
		isSendEnable = false;
		timer.schedule(task, 1000, interval);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			this.finish();
			break;
		case R.id.confirm:
			checkVcode();
			break;
		case R.id.countdown:
			if (isSendEnable) {
				sendVcodeRequest();
				// Clearing the flag keeps a second tap from sending again while the new countdown
				// runs. Period is already back at 30000 from the tick that reached zero.
				isSendEnable = false;
				task = new CountDownTimerTask();
				timer.schedule(task, 1000, interval);
			}
		default:
			break;
		}
	}

	private void sendVcodeRequest() {
		String phoneNumber = getIntent().getStringExtra("phonenumber");
		String name = getIntent().getStringExtra("name");
		SendVcodeTask sendVcodeTask = new SendVcodeTask(this, phoneNumber,
				name);
		sendVcodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void checkVcode() {
		String vCode = ((EditText) findViewById(R.id.vcode)).getText()
				.toString().trim();
		// The trimmed text must pass Utils.IsValidVcode. Otherwise a toast is shown, focus returns
		// to the field and the server is never contacted.
		if (!Utils.IsValidVcode(vCode)) {
			Toast.makeText(this, getString(R.string.check_vcode_activity_vcodeerror),
					Toast.LENGTH_SHORT).show();
			((EditText) findViewById(R.id.vcode)).requestFocus(); // 获得焦点
			return;
		}
		String phoneNumber = getIntent().getStringExtra("phonenumber");
		CheckVcodeTask checkVcodeTask = new CheckVcodeTask(this, phoneNumber,
				vCode);
		checkVcodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void startActivateActivity(String phonenumber, String vcode,
			String name) {
		Intent intent = new Intent();
		intent.setClass(this, ActivateActivity.class);
		intent.putExtra("phonenumber", phonenumber);
		intent.putExtra("vcode", vcode);
		intent.putExtra("name", name);
		startActivity(intent);
	}

	public class CheckVcodeTask extends AsyncTask<String, Integer, String> {
		private String url = "https://" + Utils.HOST_NAME + "/api/users/";
		private String _phonenumber;
		private String _vcode;
		private Context _context;
		private String _responseText = "";

		public CheckVcodeTask(Context context, String phoneNumber, String vcode) {
			_context = context;
			_phonenumber = phoneNumber;
			_vcode = vcode;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Builds .../api/users/<phone>/check-vcode and puts the code in the form body
				// unencoded. The status code is returned as text and the body is kept in
				// _responseText; any exception is logged and gives a null result.
				HttpRequester.HttpResponseHolder holder = HttpRequester.send(url
						+ _phonenumber + "/check-vcode", HttpRequester.HTTP_METHOD.POST,
						"x-www-form-urlencoded", "vcode=" + _vcode);
				_responseText = String.valueOf(holder.getResponse());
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
			// Null means the request threw. Otherwise success depends only on whether the response
			// body contains "true", whatever the status code.
			if (result != null) {
				if (_responseText.contains("true")) { // 检验正确性
					// The code and phone number are read again from the field and the intent, not
					// from the task's copies.
					String vCode = ((EditText) findViewById(R.id.vcode))
							.getText().toString().trim();
					String phoneNumber = getIntent().getStringExtra(
							"phonenumber");
					String name = getIntent().getStringExtra("name");
					startActivateActivity(phoneNumber, vCode, name);
				} else { // 检验错误
					Toast.makeText(_context, getString(R.string.check_vcode_activity_smsfail),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(_context, getString(R.string.check_vcode_activity_unknown),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Runs on the Timer thread but moves all its work to the UI thread, so period, isSendEnable
	 * and the view are touched from one thread only. Trace: period starts at 30000 and the first
	 * tick shows 29. The 30th tick reaches 0, cancels this task, shows the resend text, resets
	 * period to 30000 and enables resending.
	 */
	private class CountDownTimerTask extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					period -= 1000;
					countDownView.setText(period / 1000 + getString(R.string.check_vcode_activity_second));
					if (period == 0) {
						CountDownTimerTask.this.cancel();
						countDownView
								.setText(getString(R.string.check_vcode_activity_resend));
						period = 30000;
						isSendEnable = true;
					}
				}
			});
		}
	}

	public class SendVcodeTask extends AsyncTask<String, Integer, String> {
		private String url = "https://" + Utils.HOST_NAME + "/api/users/register";
		private String _phonenumber;
		private String _name;
		private Context _context;

		public SendVcodeTask(Context context, String phoneNumber, String name) {
			_context = context;
			_phonenumber = phoneNumber;
			_name = name;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Both values are URL-encoded as UTF-8. A missing extra makes URLEncoder.encode
				// throw, and the generic catch turns that into a null result.
				HttpRequester.HttpResponseHolder holder = HttpRequester.send(url,
						HttpRequester.HTTP_METHOD.POST, "x-www-form-urlencoded",
						"phonenumber=" + URLEncoder.encode(_phonenumber, "UTF-8") + "&name=" + URLEncoder.encode(_name, "UTF-8"));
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
			if (result != null) {
				// Only 201 and 409 show a message; any other status just closes the dialog. The
				// send-failure toast appears only when the request threw.
				if (result.equals("201")) { // 重新发送成功
					Toast.makeText(_context, getString(R.string.check_vcode_activity_sendvcodesuccess),
							Toast.LENGTH_SHORT).show();
				} else if (result.equals("409")) { // 该号码已注册
					Toast.makeText(_context, getString(R.string.check_vcode_activity_error_409),
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(_context, getString(R.string.check_vcode_activity_sendvcodefail),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
