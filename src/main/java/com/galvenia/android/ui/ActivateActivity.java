/*
 * Lets a user set and confirm an account password, then posts it with the phone number and
 * verification code carried in the launching intent's extras. activate validates the two fields
 * and starts ActivateTask, whose background step returns the HTTP status as text, or null on any
 * exception. onPostExecute maps that status to a toast or, on 201, saves the profile and opens
 * UploadAvatarActivity. The non-cancelable progress dialog built in onCreate is shown and
 * dismissed by the task, so it blocks the screen for the whole request.
 */
package com.galvenia.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import java.net.URLEncoder;

public class ActivateActivity extends Activity implements View.OnClickListener {
	private static final String TAG="ActivateActivity";
	private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activate);
		findViewById(R.id.header_back).setOnClickListener(this);
		findViewById(R.id.activate).setOnClickListener(this);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(R.string.activate_activity_waiting));
		progressDialog.setMessage(getString(R.string.activate_activity_sending));
		progressDialog.setCancelable(false);
		
		((EditText)findViewById(R.id.pwd1)).requestFocus();
		// Keeps the soft keyboard open on entry so the focused first password field can be typed
		// into at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header_back:
				finish();
				break;
			case R.id.activate:
				activate();
				break;
			default:
				break;
		}
	}
	
	private void activate()
	{
		String pwd1=((EditText)findViewById(R.id.pwd1)).getText().toString();
		String pwd2=((EditText)findViewById(R.id.pwd2)).getText().toString();
		
		// Both fields must be non-empty and identical before any request is made; if a field is
		// empty, focus moves to the first empty one.
		if(Utils.isEmptyString(pwd1)||Utils.isEmptyString(pwd2))
		{
			Toast.makeText(this, getString(R.string.activate_activity_passwordisnull), Toast.LENGTH_SHORT).show();
			if(Utils.isEmptyString(pwd1))
				((EditText)findViewById(R.id.pwd1)).requestFocus();
			else
				((EditText)findViewById(R.id.pwd2)).requestFocus();
		}
		else if(!pwd1.equals(pwd2))
		{
			Toast.makeText(this, getString(R.string.activate_activity_passworddifferent), Toast.LENGTH_SHORT).show();
		}
		else
		{
			String phoneNumber=getIntent().getStringExtra("phonenumber");
			String vCode=getIntent().getStringExtra("vcode");
			
			ActivateTask activateTask=new ActivateTask(this, phoneNumber, vCode, pwd1);
    		
			activateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	private class ActivateTask extends AsyncTask<String, Integer, String>
	{
		private String url="https://"+Utils.HOST_NAME+"/api/users/activate";
		private Context _context;
		private String _responseText;
		private String _phonenumber;
		private String _vcode;
		private String _password;
		
		public ActivateTask(Context context,String phonenumber,String vcode,String password)
		{
			_context=context;
			_phonenumber=phonenumber;
			_vcode=vcode;
			_password=password;
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			HttpRequester.HttpResponseHolder holder = null;
			try {
				// Sends a form-encoded body in which only the password is URL-encoded with UTF-8;
				// the phone number and code from the extras are inserted as they are.
				holder = HttpRequester.send(url,HttpRequester.HTTP_METHOD.POST,
						"x-www-form-urlencoded",
						"phonenumber="+_phonenumber+"&vcode="+_vcode+"&password="+URLEncoder.encode(_password, "UTF-8"));
				_responseText=holder.getResponse();
				// The response status code becomes the task result as a string, for example "201".
				// Any exception is logged and the method falls through to return null.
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
			if(result!=null)
			{
				// 201 means the account was activated. 417 and 410 get their own messages, and any
				// other code or a null result shows the generic failure toast.
				if(result.equals("201"))
				{
					//保存用户信息
					saveProfile(_password);
					
					startAddUserImageActivity();
				}
				else if (result.equals("417")) {
					Toast.makeText(_context, getString(R.string.activate_activity_error_417), Toast.LENGTH_SHORT).show();
				}
				else if (result.equals("410")) {
					Toast.makeText(_context, getString(R.string.activate_activity_error_410), Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(_context, getString(R.string.activate_activity_activate_fail), Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(_context,getString(R.string.activate_activity_activate_fail), Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	private void startAddUserImageActivity() {
		Intent intent = new Intent();
		intent.setClass(this, UploadAvatarActivity.class);
		startActivity(intent);
	}

	/**
     * 保存注册名password
     */
	private void saveProfile(String password) {
		// Reads the phone number and name from the intent extras that launched this activity and
		// passes them, with the new password, to Utils.saveProfile.
		String phoneNumber=getIntent().getStringExtra("phonenumber");
		String name = getIntent().getStringExtra("name");
		Utils.saveProfile(this, phoneNumber, name, password);
	}

}
