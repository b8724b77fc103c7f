/*
 * Collects free-text feedback and posts it to the feedback endpoint, closing the activity when the
 * server answers 201. The confirm button runs sendFeedback, which rejects empty text before it
 * starts SendFeedbackTask. The task shows the shared non-cancelable progress dialog, sends the
 * URL-encoded content on a background thread and returns the HTTP status as text.
 */
package com.galvenia.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galvenia.android.R;
import com.galvenia.android.util.HttpRequester;
import com.galvenia.android.util.Utils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;

public class FeedbackActivity extends Activity implements View.OnClickListener {
	private final static String TAG = "FeedbackActivity";
	private EditText feedback;

	private ProgressDialog progressDialog;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(R.string.feedback_activity_waiting));
		progressDialog.setMessage(getString(R.string.feedback_activity_sending));
		progressDialog.setCancelable(false); // 表示该对话框无法取消

		findViewById(R.id.header_back).setOnClickListener(this);
		// The feedback field also gets this listener, but its id matches no case in onClick, so
		// taps on it fall to default and do nothing.
		findViewById(R.id.feedback).setOnClickListener(this);
		findViewById(R.id.confirm).setOnClickListener(this);

		feedback = (EditText) findViewById(R.id.feedback);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.confirm:
			sendFeedback();
			break;
		default:
			break;
		}

	}

	private void sendFeedback() {
		String content = feedback.getText().toString();

		// Blank text is judged by Utils.isEmptyString. No request is made and the user is prompted
		// instead.
		if (Utils.isEmptyString(content)) {
			Toast.makeText(this, getString(R.string.feedback_activity_feedback), Toast.LENGTH_SHORT).show();
			return;
		}

		SendFeedbackTask sendFeedbackTask = new SendFeedbackTask(this, content);
		sendFeedbackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class SendFeedbackTask extends AsyncTask<String, Integer, String> {
		private String url = "http://" + Utils.HOST_NAME + "/api/feedback/app";
		private String _content;
		private Context _context;

		public SendFeedbackTask(Context context, String content) {
			_context = context;
			_content = content;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Content is URL-encoded as UTF-8 so any characters survive the form body. Any
				// exception is logged and returns null, which onPostExecute shows as the
				// unknown-error toast.
				HttpRequester.HttpResponseHolder holder = HttpRequester.send(url,
						HttpRequester.HTTP_METHOD.POST, "x-www-form-urlencoded", "content="
								+ URLEncoder.encode(_content, "UTF-8"));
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
				// Only 201 counts as success; any other status closes the dialog with no message
				// and leaves the text in place. The toast is made after finish(), which only asks
				// for the activity to close.
				if (result.equals("201")) { // 反馈发送成功
					finish();
					Toast.makeText(_context, getString(R.string.feedback_activity_success),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(_context, getString(R.string.feedback_activity_unknown),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
