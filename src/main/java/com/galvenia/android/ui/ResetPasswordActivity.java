/*
 * Resets a user's password by phone number, with the number read from the intent extra
 * "phonenumber". A repeating countdown decides when the user may ask for another SMS verification
 * code. The confirm button checks the code and the two password fields, then posts them to the
 * server. On success it fetches the user's profile, saves it and relaunches MainActivity. The
 * countdown state (period, isSendEnable, task) lives on the activity and is changed only on the UI
 * thread, and the three AsyncTasks share one progressDialog.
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

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 重置密码流程
 * 1：点击“获取验证码”按钮，通过忘记密码接口到服务器获取验证码，并于界面上30s读秒。
 * 2: 用户收到验证码短信后，输入验证码，点击“确定”按钮，此时验证输入框是否为空，是否正确
 * 
 ***/
public class ResetPasswordActivity extends Activity implements
		View.OnClickListener {
	private static final String TAG = "ResetPasswordActivity";
	private ProgressDialog progressDialog;
	private TextView countDownView;
	/**
	 * Remaining countdown in milliseconds; each tick takes 1000 off, so 30000 reaches zero after
	 * 30 ticks, about 30 seconds.
	 */
	private int period = 30000;
	/**
	 * Repeat period in milliseconds for each countdown task scheduled on the timer.
	 */
	private int interval = 1000;
	/**
	 * One Timer runs every countdown task in turn; onDestroy cancels it, so nothing may be
	 * scheduled on it after that.
	 */
	Timer timer = new Timer();
	TimerTask task;
	/**
	 * Becomes true only when a countdown reaches zero; until then, clicks on the countdown view do
	 * nothing.
	 */
	boolean isSendEnable = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password);
		findViewById(R.id.header_back).setOnClickListener(this);
		findViewById(R.id.confirm).setOnClickListener(this);
		countDownView = (TextView) findViewById(R.id.countdown);
		countDownView.setOnClickListener(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(R.string.reset_password_activity_waiting));
		progressDialog.setMessage(getString(R.string.reset_password_activity_sending));
		progressDialog.setCancelable(false);
		((EditText)findViewById(R.id.vcode)).setInputType(InputType.TYPE_CLASS_NUMBER);
		((EditText)findViewById(R.id.vcode)).requestFocus();
		// The code field is numeric and focused, and the keyboard is forced open so the user can
		// type the code at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if (task != null)
			task.cancel();
		period = 30000;
		task = new CountDownTimerTask();
		countDownView.setText(getString(R.string.reset_password_activity_countdown));
		isSendEnable = false;
		timer.schedule(task, 1000, interval);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.header_back:
			this.finish();
			break;
		case R.id.confirm:
			resetPassword();
			break;
		case R.id.countdown:
			// get verification code again.
			if(isSendEnable){
				sendVcodeRequest();
				isSendEnable = false;
				task = new CountDownTimerTask();
				timer.schedule(task, 1000, interval);
			}
			break;
		default:
			break;
		}
	}
	
	private void sendVcodeRequest(){
		// Comes from the launching intent; null if the extra was not supplied.
		String phoneNumber = getIntent().getStringExtra("phonenumber");
		ForgetpwdVcodeTask sendVcodeTask = new ForgetpwdVcodeTask(this, phoneNumber);
		sendVcodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Checks run in order: the trimmed code must pass Utils.IsValidVcode, then both passwords must
	 * be non-empty (focus moves to the first empty one), then they must match. Only when all three
	 * pass is CheckVcodeTask started. Passwords are not trimmed, unlike the code.
	 */
	private void resetPassword() {
		String vCode = ((EditText) findViewById(R.id.vcode)).getText()
				.toString().trim();
		if(!Utils.IsValidVcode(vCode)){
			Toast.makeText(this, getString(R.string.reset_password_activity_vcodeerror), Toast.LENGTH_SHORT).show();
			((EditText)findViewById(R.id.vcode)).requestFocus();
		}else{
			String phoneNumber = getIntent().getStringExtra("phonenumber");
			String pwd1 = ((EditText) findViewById(R.id.pwd1)).getText()
					.toString();
			String pwd2 = ((EditText) findViewById(R.id.pwd2)).getText()
					.toString();
			if (Utils.isEmptyString(pwd1) || Utils.isEmptyString(pwd2)) {
				Toast.makeText(this, getString(R.string.reset_password_activity_passwordisnull),
						Toast.LENGTH_SHORT).show();
				if(Utils.isEmptyString(pwd1)){
					((EditText) findViewById(R.id.pwd1)).requestFocus();
				}
				else{
					((EditText) findViewById(R.id.pwd2)).requestFocus();
				}
			}else if(!pwd1.equals(pwd2)){
				Toast.makeText(this, getString(R.string.reset_password_activity_passworddifferent), Toast.LENGTH_SHORT).show();
			}else{
				CheckVcodeTask checkVcodeTask = new CheckVcodeTask(this, phoneNumber, vCode, pwd1);
				checkVcodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	/**
	 * Runs after a successful reset, signing in with the phone number and the new password just
	 * set.
	 */
	private void autoLogin(String username, String password) {
		GetUserInfoTask task = new GetUserInfoTask(this,
                username, password);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * CLEAR_TOP with NEW_TASK brings MainActivity forward and clears the activities above it,
	 * including this one.
	 */
	private void restartMainActivity() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
	}
	
	/***
	 * 发送到服务器验证用户输入的认证码是否合法。
	 * 
	 ***/	
	private class CheckVcodeTask extends AsyncTask<String, Integer, String> {
		private Context _context;
		private String _phonenumber;
		private String _vcode;
		private String _password;
		private String url = "https://" + Utils.HOST_NAME
				+ "/api/users/";

		public CheckVcodeTask(Context context, String phonenumber, String vcode, String password) {
			_context = context;
			_phonenumber = phonenumber;
			_vcode = vcode;
			_password = password;
		}

		/**
		 * POSTs the code and the URL-encoded password to url + phone + "/resetpwd" and returns the
		 * HTTP status as text. Any exception is logged and gives null.
		 */
		protected String doInBackground(String... params) {
			try {
				HttpRequester.HttpResponseHolder holder = HttpRequester.send(
						url + _phonenumber + "/resetpwd",
						HttpRequester.HTTP_METHOD.POST,
						"x-www-form-urlencoded",
						"vcode=" + _vcode + "&password=" + URLEncoder.encode(_password, "UTF-8"));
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
		protected void onPreExecute() {
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			// The status picks the outcome: "200" signs in with the same phone and password, "404"
			// reports a bad code and "410" reports an exceeded code. Any other status shows
			// nothing, and null shows the unknown-error toast.
			if (result != null) {
				if (result.equals("200")) {
					autoLogin(_phonenumber, _password);
				} else if (result.equals("404")) {
					Toast.makeText(_context, getString(R.string.reset_password_activity_vcodeerror),
							Toast.LENGTH_SHORT).show();
				} else if(result.equals("410")){
					Toast.makeText(_context, getString(R.string.reset_password_activity_vcodeexceed), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(_context, getString(R.string.reset_password_activity_unknown),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Fetches the user record by phone number after a reset. The body is saved in _responseText
	 * for onPostExecute.
	 */
	private class GetUserInfoTask extends AsyncTask<String, Integer, String> {
		private Context _context;
		private String _phonenumber;
		private String _password;
		private String _responseText;
		private String url = "http://" + Utils.HOST_NAME + "/api/users/";

		public GetUserInfoTask(Context context, String phonenumber, String password) {
			_context = context;
			_phonenumber = phonenumber;
			_password = password;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {
			try {
				HttpRequester.HttpResponseHolder holder = HttpRequester
						.send(url + _phonenumber, HttpRequester.HTTP_METHOD.GET,
                                "");
				// Written on the worker thread and read in onPostExecute, which AsyncTask runs
				// only after doInBackground has returned.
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
			progressDialog.dismiss();
			if (result != null) {
				// On "200" the JSON "name" is saved with the phone and password, and MainActivity
				// restarts. If parsing fails, it is only logged and the user stays here. Any other
				// status is shown raw, for example "401".
				if (result.equals("200")) {
					try {
						JSONObject json = new JSONObject(_responseText);
						String name = json.getString("name");
						Utils.saveProfile(_context, _phonenumber, name,
								_password);
						Toast.makeText(_context, getString(R.string.reset_password_activity_loginsuccess),
								Toast.LENGTH_SHORT).show();
						restartMainActivity();
					} catch (JSONException ex) {
						Log.e(TAG, ex.getMessage(), ex);
					}

				} else {
					Toast.makeText(_context, result, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(_context, getString(R.string.reset_password_activity_unknown),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/***
	 * get verification send to user phone。
	 * 
	 ***/	
	private class ForgetpwdVcodeTask extends AsyncTask<String, Integer, String> {
		private Context _context;
		private String _phonenumber;
		private String url = "http://" + Utils.HOST_NAME
				+ "/api/users/";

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
				// POSTs an empty form to url + phone + "/forgetpwd", which the server answers by
				// sending a new code. Only status "200" gives feedback, and a null result gives
				// the unknown-error toast.
				HttpRequester.HttpResponseHolder holder = HttpRequester.send(
						url + _phonenumber + "/forgetpwd",
						HttpRequester.HTTP_METHOD.POST,
						"x-www-form-urlencoded",
						"");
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
				if (result.equals("200")) {
					Toast.makeText(_context, getString(R.string.reset_passwordactivity_sendsuccess),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(_context, getString(R.string.reset_password_activity_unknown),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/***
	 * Show remaining time for resent verification code
	 * 
	 ***/
	private class CountDownTimerTask extends TimerTask{
		
		/**
		 * The timer thread calls this once per interval. The work is posted to the UI thread, so
		 * period, isSendEnable and the view are only touched there.
		 */
		@Override
		public void run(){
			runOnUiThread(new Runnable(){
				@Override
				public void run(){
			        // Example: 30000 becomes 29000 and shows "29" plus the seconds suffix. On the
			        // 30th tick period hits 0, cancel() stops this TimerTask, the resend label
			        // appears, period returns to 30000 and resend is allowed.
			        period = period - 1000;
			        countDownView.setText(period/1000 + getString(R.string.reset_password_activity_second));
			        if(period == 0){
			        	cancel();
			        	countDownView.setText(getString(R.string.reset_password_activity_resend));
			        	period = 30000;
			        	isSendEnable = true;
			        }
				}		
			});
		}
	}

}
