/*
 * Runs the sign-in screen: it validates the phone number and password, posts them to the login
 * endpoint, then fetches the user's profile before returning to MainActivity. Control passes
 * through a chain of two tasks. onClick calls login(), which starts LoginTask. A 200 from
 * LoginTask saves the credentials and starts GetUserInfoTask. GetUserInfoTask stores the returned
 * name, restarts MainActivity and finishes this activity. Both tasks share the one progressDialog:
 * each shows it in onPreExecute and dismisses it in onPostExecute. Every failure after the
 * credentials are saved ends in Utils.logout.
 */
package com.galvenia.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
import com.galvenia.android.util.HttpRequester.HTTP_METHOD;
import com.galvenia.android.util.HttpRequester.HttpResponseHolder;
import com.galvenia.android.util.SharedPreferencesHelper;
import com.galvenia.android.util.Utils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener{

	private static final String TAG = "LoginActivity";

	/**
	 * Built once in onCreate and used by both tasks. They run one after the other, so the second
	 * task shows the dialog again right after the first one dismisses it.
	 */
	private ProgressDialog progressDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		// May be null when the activity is started without extras. The check further down tests
		// for that before reading "phonenumber".
		Bundle extra = getIntent().getExtras();
		
		this.progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(R.string.login_activity_waiting));
		progressDialog.setMessage(getString(R.string.login_activity_sending));
		// The dialog cannot be cancelled. It closes only through the dismiss() calls in the tasks'
		// onPostExecute, so it stays up for the whole request.
		progressDialog.setCancelable(false);
		
		findViewById(R.id.header_cancel).setOnClickListener(this);
		findViewById(R.id.quickreg).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
		
		TextView forgetPwd = (TextView)findViewById(R.id.forgetpwd);
		forgetPwd.setOnClickListener(this);
		forgetPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		((EditText)findViewById(R.id.phonenum)).setInputType(InputType.TYPE_CLASS_NUMBER);
		
		// QuickRegActivity.startLoginActivity sends a "phonenumber" extra. When it is present, the
		// number is filled in and focus skips to the password field.
		if(extra != null && extra.getString("phonenumber") != null){
			((EditText)findViewById(R.id.phonenum)).setText(extra.getString("phonenumber"));
			((EditText)findViewById(R.id.password)).requestFocus();
		}else{
			((EditText)findViewById(R.id.phonenum)).requestFocus();
		}
		
		// keyboard fixed
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_cancel:
			finish();
			break;
		case R.id.quickreg:
			startQuickRegActivity();
			break;
		case R.id.login:
			login();
			break;
		case R.id.forgetpwd:
			startForgetPasswordActivity();
			break;
		}
		
	}

	private void startForgetPasswordActivity() {
		Intent intent = new Intent();
		intent.setClass(this, ForgetPasswordActivity.class);
		startActivity(intent);
	}
	
	private void startQuickRegActivity() {
		Intent intent = new Intent();
		intent.setClass(this, QuickRegActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Checks run in a fixed order: empty phone number, then format, then empty password. Only the
	 * first failure is shown as a toast, and the request is sent only when all three pass. Both
	 * fields are trimmed first, so input made only of spaces counts as empty.
	 */
	private void login() {
		
		String phonenumber = ((EditText)findViewById(R.id.phonenum)).getText().toString().trim();
		String password = ((EditText)findViewById(R.id.password)).getText().toString().trim();
		
		if(Utils.isEmptyString(phonenumber)) {
			Toast.makeText(LoginActivity.this, getString(R.string.login_activity_phonenumberisnull), Toast.LENGTH_SHORT).show();
		}else{
			if(!Utils.IsValidMobileNo(phonenumber)){
				Toast.makeText(LoginActivity.this, getString(R.string.login_activity_phonenumberformatfalt), Toast.LENGTH_SHORT).show();
			}else{
				if(Utils.isEmptyString(password)) {
					Toast.makeText(LoginActivity.this, getString(R.string.login_activity_passwordisnull), Toast.LENGTH_SHORT).show();
				}else{
					LoginTask loginTask = new LoginTask(this, phonenumber, password);
					// Runs on the thread pool executor instead of the default serial one, so this
					// task does not queue behind other AsyncTasks in the app.
					loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		}
	}
	
	private void restartMainActivity() {
		Intent newIntent = new Intent();    
		// CLEAR_TOP with NEW_TASK brings an existing MainActivity to the front and removes the
		// activities stacked above it. The caller then finishes this activity.
		newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		newIntent.setClass(this, MainActivity.class);
		startActivity(newIntent);
	}
	
	/**
	 * Sends the login request. All inputs come through the constructor, so execute is called with
	 * no parameters and doInBackground ignores params. It reports the HTTP status code as a
	 * string, or null if the request threw.
	 */
	private class LoginTask extends AsyncTask<String, Integer, String>{

		private String url = "https://" + Utils.HOST_NAME + "/api/users/login";
		private String _phonenumber;
		private String _password;
		private Context _context;
		
		// The response text of the request is saved in this field.
		private String _responseText;
		
		public LoginTask(Context context, String phonenumber, String password) {
			this._context = context;
			this._phonenumber = phonenumber;
			this._password = password;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			try {
				// The phone number is added to the form body as it is, having already passed
				// IsValidMobileNo. The password is URL-encoded as UTF-8 so characters such as '&'
				// or '=' cannot break the form fields.
				HttpResponseHolder response = HttpRequester.send(url, HTTP_METHOD.POST, 
						"x-www-form-urlencoded",
						"phonenumber=" + _phonenumber + "&password=" + URLEncoder.encode(_password, "UTF-8"));

				_responseText = response.getResponse();
				// The status is turned into a String so onPostExecute can compare it with literals
				// such as "200". The body is kept in _responseText, but this task never reads it.
				return String.valueOf(response.getCode());
			
	        }catch(SocketTimeoutException ste){
	        	Log.e(TAG, ste.getMessage(), ste);
	        }catch(IOException ioe){
	        	Log.e(TAG, ioe.getMessage(), ioe);
	        }catch(Exception ex){
	        	Log.e(TAG, ex.getMessage(), ex);
			}
			// Reached only after one of the catches. The null tells onPostExecute that no response
			// arrived, which it reports as a generic login failure.
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {

			progressDialog.dismiss();
			
	        // A null result means the request itself failed. A non-null status other than 200, 404
	        // or 401 closes the dialog and shows nothing.
	        if(result != null){
	        	// After successful login, save phonenumber & password and get user info
	        	if(result.equals("200")){
	        		// The credentials are saved before the profile is fetched. GetUserInfoTask
	        		// calls Utils.logout on every failure path, after these values have been
	        		// written.
	        		SharedPreferencesHelper.putString(_context, "phonenumber", _phonenumber);
	        		SharedPreferencesHelper.putString(_context, "password", _password);
	        		
	        		GetUserInfoTask getUserInfoTask = new GetUserInfoTask(_context, _phonenumber);
	        		getUserInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        	}
	        	else if(result.equals("404")) {
	        		Toast.makeText(_context, 
	        				LoginActivity.this.getString(R.string.login_activity_error_404), Toast.LENGTH_SHORT).show();
	        	} 
	        	else if(result.equals("401")) {
	        		Toast.makeText(_context, 
	        				LoginActivity.this.getString(R.string.login_activity_error_401), Toast.LENGTH_SHORT).show();
	        	}
	        	
	        }else{
	        	Toast.makeText(_context, getString(R.string.login_activity_loginfail), Toast.LENGTH_SHORT).show();
	        }

		}
	}
	
	/**
	 * Second step of login. It GETs the profile for the phone number just used and stores the
	 * "name" field. On success it hands control back to MainActivity.
	 */
	private class GetUserInfoTask extends AsyncTask<String, Integer, String>{

		private String _responseText;
		private String _phonenumber;
		private Context _context;
		
	    private String url = "http://" + Utils.HOST_NAME + "/api/users/";
	    
		public GetUserInfoTask(Context context, String phonenumber) {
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
				// The phone number is appended directly as the last path segment of the users URL.
				// The third argument is an empty string.
				HttpResponseHolder response = HttpRequester.send(url + _phonenumber, HTTP_METHOD.GET, "");
				_responseText = response.getResponse();
				
				return String.valueOf(response.getCode());
				
	        }catch(SocketTimeoutException ste){
	        	Log.e(TAG, ste.getMessage(), ste);
	        }catch(IOException ioe){
	        	Log.e(TAG, ioe.getMessage(), ioe);
	        }catch(Exception ex){
	        	Log.e(TAG, ex.getMessage(), ex);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			progressDialog.dismiss();
			
	        if(result != null){
	        	if(result.equals("200")) {
	        		try {
	        			// Only a 200 reaches this parse. A body that is not an object or lacks
	        			// "name" throws JSONException, which leads to the failure toast and logout
	        			// below.
	        			JSONObject obj = new JSONObject(_responseText);
	        			
	        			String nickname = obj.getString("name");
	        			
	        			SharedPreferencesHelper.putString(_context, "name", nickname);
	        			
	        			Toast.makeText(_context, LoginActivity.this.getString(R.string.login_activity_loginsuccess), Toast.LENGTH_SHORT).show();	        			
	        			
	        			// Restart MainActivity and finish this activity
	        			restartMainActivity();
	        			finish();
        
					} catch (JSONException e) {
						Log.e(TAG, e.getMessage(), e);
						Toast.makeText(_context, getString(R.string.login_activity_loginfail), Toast.LENGTH_SHORT).show();
						Utils.logout(_context);
					}	
	        	}else{
	        		if(result.equals("404")) {
		        	} else if(result.equals("403")) {
		        	}
	        		// For any non-200 status the raw code, for example "404", is shown as the
	        		// toast text, and then the user is logged out.
	        		Toast.makeText(_context, result, 5000).show();
	        		Utils.logout(_context);
	        	}
	        }else{
	        	Toast.makeText(_context, getString(R.string.login_activity_loginfail), Toast.LENGTH_SHORT).show();
	        	Utils.logout(_context);
	        }
		}
	}
}
