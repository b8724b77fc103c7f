/*
 * Runs the quick-registration screen. The user must tick the agreement checkbox, and then the
 * phone number and nickname are posted to the register endpoint. The checkbox drives whether the
 * register button is enabled, and tapping the agreement text toggles it. SendVcodeTask sends the
 * request and decides the next screen from the status. On 201 it opens CheckVcodeActivity with the
 * phone number and name. On a 409 that is not about the nickname, it goes to LoginActivity with
 * the phone number prefilled.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galvenia.android.R;
import com.galvenia.android.util.HttpRequester;
import com.galvenia.android.util.HttpRequester.HTTP_METHOD;
import com.galvenia.android.util.HttpRequester.HttpResponseHolder;
import com.galvenia.android.util.Utils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;

public class QuickRegActivity extends Activity implements View.OnClickListener{

	private static final String TAG = "QuickRegActivity";
	
	/**
	 * Read by register() and toggled by the txtAgree click, as well as by the user directly.
	 */
	CheckBox checkbox;
	Button quickreg;
	
	private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_reg);

		Bundle extra = getIntent().getExtras();
		
		findViewById(R.id.header_back).setOnClickListener(this);
		findViewById(R.id.quickreg).setOnClickListener(this);
		
		TextView eula = (TextView)findViewById(R.id.eula);
		eula.setOnClickListener(this);
		eula.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		quickreg = (Button)findViewById(R.id.quickreg);
		checkbox = (CheckBox)findViewById(R.id.agree_check);
		findViewById(R.id.txtAgree).setOnClickListener(this);
		
		this.progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(R.string.quick_reg_activity_waiting));
		progressDialog.setMessage(getString(R.string.quick_reg_activity_sending));
		progressDialog.setCancelable(false);
		
		// Keeps the register button enabled only while the agreement is checked. The button's
		// state before the first change comes from the layout.
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					quickreg.setEnabled(true);
				}
				else {
					quickreg.setEnabled(false);
				}
				
			}});
		
		((EditText)findViewById(R.id.phonenum)).setInputType(InputType.TYPE_CLASS_NUMBER);
		
		// input focus control
		if(extra != null && extra.getString("phonenumber") != null){
			((EditText)findViewById(R.id.phonenum)).setText(extra.getString("phonenumber"));
			((EditText)findViewById(R.id.nickname)).requestFocus();
		}else{
			((EditText)findViewById(R.id.phonenum)).requestFocus();
		}
		
		// keyboard fixed
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.quickreg:
			register();
			break;
		case R.id.eula:
			startEulaActivity();
			break;
		case R.id.txtAgree:
			// Toggling through setChecked fires the listener above, so tapping the text also
			// enables or disables the register button.
			this.checkbox.setChecked(!this.checkbox.isChecked());
			break;
		}
		
	}
	
	private void startEulaActivity() {
		Intent intent = new Intent();
		intent.setClass(this, EulaActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Passes the number currently in the field. LoginActivity reads the "phonenumber" extra to
	 * prefill its own field and move focus to the password.
	 */
	private void startLoginActivity() {
		String phonenumber = ((EditText)findViewById(R.id.phonenum)).getText().toString().trim();
		Intent intent = new Intent();
		intent.putExtra("phonenumber", phonenumber);
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Both fields must be non-empty after trimming, and the agreement must be checked, before the
	 * request is sent. The checkbox is tested again here even though the listener already disables
	 * the button.
	 */
	private void register() {

		String phonenumber = ((EditText)findViewById(R.id.phonenum)).getText().toString().trim();
		String name = ((EditText)findViewById(R.id.nickname)).getText().toString().trim();
		
		if(Utils.isEmptyString(phonenumber) || Utils.isEmptyString(name)) {
			Toast.makeText(QuickRegActivity.this, getString(R.string.quick_reg_activity_phoneandnickisnull), Toast.LENGTH_SHORT).show();
		}else{
			
			boolean isAgreeEula = checkbox.isChecked();
			if(!isAgreeEula) {
				Toast.makeText(QuickRegActivity.this, getString(R.string.quick_reg_activity_agree), Toast.LENGTH_SHORT).show();
			}else{
				SendVcodeTask sendVcodeTask = new SendVcodeTask(this, phonenumber, name);
				sendVcodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
	
	private void startCheckVcodeActivity(String phonenumber, String name) {
		Intent intent = new Intent();
		intent.setClass(this, CheckVcodeActivity.class);
		intent.putExtra("phonenumber", phonenumber);
		intent.putExtra("name", name);
		startActivity(intent);
	}

	/**
	 * Posts the registration form. All inputs come through the constructor, so execute is called
	 * with no parameters. It returns the HTTP status as a string, or null if the request threw.
	 * The response body is kept so onPostExecute can tell which field caused a 409.
	 */
	public class SendVcodeTask extends AsyncTask<String, Integer, String>{

		private String url = "https://" + Utils.HOST_NAME + "/api/users/register";
		private String _phonenumber;
		private String _name;
		private Context _context;
	    
		// The response text of the request is saved in this field.
		private String _responseText;
		
		public SendVcodeTask(Context context, String phonenumber, String name) {
			this._context = context;
			this._phonenumber = phonenumber;
			this._name = name;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			try {
				// Both values are URL-encoded as UTF-8, so a nickname with spaces, '&' or
				// non-ASCII characters stays one form field.
				HttpResponseHolder response = HttpRequester.send(url, HTTP_METHOD.POST, 
						"x-www-form-urlencoded",
						"phonenumber=" + URLEncoder.encode(_phonenumber, "UTF-8") + "&name=" + URLEncoder.encode(_name, "UTF-8"));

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
	        	
	        	// 201 means the code was sent. The same phone number and name are passed on so
	        	// CheckVcodeActivity can finish the registration.
	        	if(result.equals("201")) {
	        		Toast.makeText(_context, QuickRegActivity.this.getString(R.string.quick_reg_activity_sendsuccess), Toast.LENGTH_SHORT).show();
	        		startCheckVcodeActivity(_phonenumber, _name);
	        	}
	        	else if(result.equals("409")) {
	        		// A 409 is split by its body. If the body contains the localized nickname
	        		// word, the nickname is taken and the user stays here to change it. Any other
	        		// 409 counts as an existing account.
	        		if (_responseText.contains(QuickRegActivity.this.getString(R.string.quick_reg_activity_nickname)))
	        			Toast.makeText(_context, 
	        					String.format(QuickRegActivity.this.getString(R.string.quick_reg_activity_nicknameunvalaide), "'" + _name + "'"), Toast.LENGTH_LONG).show();
	        		else {
	        			Toast.makeText(_context, QuickRegActivity.this.getString(R.string.quick_reg_activity_error_409), Toast.LENGTH_LONG).show();
	        			// Opens the login screen with the number prefilled, then finishes so that
	        			// Back does not return to this form.
	        			QuickRegActivity.this.startLoginActivity();
	        			QuickRegActivity.this.finish();
	        		}
	        	}
	        	else {
	        		// Any other status is shown with the same generic message as a failed request.
	        		Toast.makeText(_context, QuickRegActivity.this.getString(R.string.quick_reg_activity_unknown), Toast.LENGTH_SHORT).show();
	        	}
	        }else{
	        	Toast.makeText(_context, QuickRegActivity.this.getString(R.string.quick_reg_activity_unknown), Toast.LENGTH_SHORT).show();
	        }

		}
	}	
}
