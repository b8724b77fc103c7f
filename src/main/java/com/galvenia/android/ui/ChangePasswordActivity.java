/*
 * Changes the signed-in user's password, taking the phone number from shared preferences and the
 * old and new passwords from three text fields. changePassword validates the input and starts
 * ChangePasswordTask, which sends a PUT with a JSON body and hands the HTTP status back as text,
 * or null after any exception. On 200, onPostExecute stores the new password in shared preferences
 * and closes the screen; otherwise it reports the error. The shared non-cancelable progress dialog
 * covers the request from onPreExecute to onPostExecute.
 */
package com.galvenia.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.galvenia.android.R;
import com.galvenia.android.util.HttpRequester;
import com.galvenia.android.util.SharedPreferencesHelper;
import com.galvenia.android.util.Utils;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends Activity implements View.OnClickListener {
	private static final String TAG="ChangePasswordActivity";
	private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		
		findViewById(R.id.header_back).setOnClickListener(this);
		findViewById(R.id.confirm).setOnClickListener(this);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(R.string.change_password_activity_waiting));
		progressDialog.setMessage(getString(R.string.change_password_activity_sending));
		progressDialog.setCancelable(false);
		
		((EditText)findViewById(R.id.oldPwd)).requestFocus();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header_back:
				finish();
				break;
			case R.id.confirm:
				changePassword();
				break;
			default:
				break;
		}
	}
	
	private void changePassword()
	{
		// Defaults to an empty string, which would make the request path /api/users//password.
		String phoneNumber=SharedPreferencesHelper.getString(this, "phonenumber", "");
		String oldPwd=((EditText)findViewById(R.id.oldPwd)).getText().toString();
		String newPwd1=((EditText)findViewById(R.id.pwd1)).getText().toString();
		String newPwd2=((EditText)findViewById(R.id.pwd2)).getText().toString();
		
		// All three fields must be filled, and focus goes to the first empty one in screen order:
		// old, new, confirm.
		if(Utils.isEmptyString(newPwd1)||Utils.isEmptyString(newPwd2)||Utils.isEmptyString(oldPwd))
		{
			Toast.makeText(this, getString(R.string.change_password_activity_passwordisnull), Toast.LENGTH_SHORT).show();
			if(Utils.isEmptyString(oldPwd))
				((EditText)findViewById(R.id.oldPwd)).requestFocus();
			else if(Utils.isEmptyString(newPwd1))
				((EditText)findViewById(R.id.pwd1)).requestFocus();
			else
				((EditText)findViewById(R.id.pwd2)).requestFocus();
		}
		else if(!newPwd1.equals(newPwd2))
		{
			Toast.makeText(this, getString(R.string.change_password_activity_passworddifferent), Toast.LENGTH_SHORT).show();
		}
		else
		{
			ChangePasswordTask task=new ChangePasswordTask(this, phoneNumber, oldPwd, newPwd1);
    		
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	private class ChangePasswordTask extends AsyncTask<String, Integer, String>
	{
		private String url="https://"+Utils.HOST_NAME+"/api/users/";
		private Context _context;
		private String _responseText;
		private String _phonenumber;
		private String _oldpassword;
		private String _newpassword;
		
		public ChangePasswordTask(Context context,String phonenumber,String oldpassword,String newpassword)
		{
			_context=context;
			_phonenumber=phonenumber;
			_oldpassword=oldpassword;
			_newpassword=newpassword;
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
				// JSONObject.quote escapes and quotes each password, so characters such as quotes
				// or backslashes cannot break the hand-built JSON body.
				holder = HttpRequester.send(url+_phonenumber+"/password",HttpRequester.HTTP_METHOD.PUT,
						"{\"original_password\":"+JSONObject.quote(_oldpassword)+", \"password\":"+JSONObject.quote(_newpassword)+"}",true);
				_responseText=holder.getResponse();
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
				if(result.equals("200"))
				{
					// On 200 the stored password preference is replaced, so later reads of it hold
					// the value just accepted by the server.
					SharedPreferencesHelper.putString(_context, "password", _newpassword);
					Toast.makeText(_context,getString(R.string.change_password_activity_updatesuccess), Toast.LENGTH_SHORT).show();
					
					finish();
				}
				else if (result.equals("400")) {
					try {
						// A 400 body is expected to be JSON with an error_msg string, which is
						// shown verbatim; if parsing fails, a generic parse-failure message is
						// shown instead.
						JSONObject obj=new JSONObject(_responseText);
						String msg=obj.getString("error_msg");
						Toast.makeText(_context,msg, Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						Toast.makeText(_context,getString(R.string.change_password_activity_parserfail), Toast.LENGTH_SHORT).show();
						Log.e(TAG, e.getMessage(),e);
					}
				}
				else if (result.equals("403")) {
					Toast.makeText(_context,getString(R.string.change_password_activity_forbidden), Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Any other status is shown as the bare number, for example 500.
					Toast.makeText(_context, result, Toast.LENGTH_SHORT).show();
				}			
			}
			else
			{
				// null means doInBackground caught an exception, so no status is known.
				Toast.makeText(_context,getString(R.string.change_password_activity_unknown), Toast.LENGTH_SHORT).show();
			}
		}
		
	}
}
