/*
 * Shows a live chat room for one topic: a websocket delivers incoming and history messages, and
 * sent messages go out as HTTP POSTs. onStart opens the socket on a background thread behind a
 * loading dialog, which update or error dismisses. Both incoming and sent messages pass through
 * update, which merges them into items, the list the adapter renders. onStop closes the socket and
 * clears the list, so the next onStart rebuilds it from the server. The pull-to-refresh list asks
 * for older history with getHistory.
 */
package com.galvenia.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvenia.android.R;
import com.galvenia.android.chat.CallBack;
import com.galvenia.android.chat.KeyboardCallback;
import com.galvenia.android.chat.WSClientAdapter;
import com.galvenia.android.pushrefresh.PullToRefreshBase;
import com.galvenia.android.pushrefresh.PullToRefreshListView;
import com.galvenia.android.util.Constants;
import com.galvenia.android.util.FileSystemUtil;
import com.galvenia.android.util.HttpRequester;
import com.galvenia.android.util.Message;
import com.galvenia.android.util.SharedPreferencesHelper;
import com.galvenia.android.util.Utils;
import com.galvenia.android.util.GalveNiaApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.drafts.Draft_17;
import org.json.JSONObject;

public class ChatActivity extends Activity implements View.OnClickListener,
		CallBack, TextView.OnEditorActionListener, View.OnFocusChangeListener,
		KeyboardCallback {

	private static final String TAG = "ChatActivity";
	private WSClientAdapter wsClient;
	/**
	 * Received value of the top item in items, kept as a string and reset to "0" when the list is
	 * empty; update compares batches against it and getHistory sends it.
	 */
	private String _firstReceived = "0";
	private String _lastReceived = "1";
	private String _topic_token = "";
	private String url = "ws://" + Utils.HOST_NAME
			+ "/api/msg/subscribe?topic=%1$s&count=";
	private EditText editText;
	private String nickName = "";

	/**
	 * Avatar bitmaps cached by URL, shared between the UI thread and loadAvatar's tasks, so every
	 * access locks on the map itself.
	 */
	private Map<String, Bitmap> map = new HashMap<String, Bitmap>();

	Handler hander = new Handler();

	PullToRefreshListView listView;
	MessageAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);

		Bundle bundle = getIntent().getExtras();
		_topic_token = bundle.getString("topic_token");
		TextView starttime = (TextView) findViewById(R.id.starttime);
		TextView endtime = (TextView) findViewById(R.id.endtime);
		TextView chattitle = (TextView) findViewById(R.id.chattitle);
		TextView topic = (TextView) findViewById(R.id.topic);
		TextView host = (TextView) findViewById(R.id.host);
		
		starttime.setText(bundle.getString("start_time"));
		endtime.setText(bundle.getString("end_time"));
		chattitle.setText(bundle.getString("name"));
		topic.setText(getResources().getString(R.string.living_topic)+bundle.getString("topic"));
		host.setText(bundle.getString("host"));
		
		nickName = SharedPreferencesHelper.getString(
				GalveNiaApplication.getAppContext(), "name", "");
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		// The list reports keyboard-hide requests back through Keyboard_hide.
		listView.SetCallback(this);
		adapter = new MessageAdapter(this);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Only pulls from the start load history; the else branch just resets scrolling
				// and ends the refresh.
				currentMod = listView.getCurrentMode();
				if(currentMod.equals(PullToRefreshBase.Mode.PULL_FROM_START)){
					getHistory();
				} else {
					listView.getRefreshableView().setTranscriptMode(
							AbsListView.TRANSCRIPT_MODE_NORMAL);
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
					currentMod = PullToRefreshBase.Mode.PULL_FROM_START;
				}
				
			}
		});
		findViewById(R.id.header_back).setOnClickListener(this);
		findViewById(R.id.layoutChatroomBackground).setOnClickListener(this);
		editText = (EditText) findViewById(R.id.editView);
		editText.setOnEditorActionListener(this);
		editText.setOnFocusChangeListener(this);
		// Seeds the avatar cache with the bundled small avatar under a fixed key, so a message
		// whose avatar_url equals that key is served from the cache without a download.
		map.put("null@43h_43w.png", BitmapFactory.decodeResource(getResources(), R.drawable.smallavatar));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (wsClient != null) {
			wsClient.close();
		}
	}

	private void initWsClient(){
		// Only one socket is kept; a new connection first closes the previous one.
		if (wsClient != null)
			wsClient.close();
		wsClient = new WSClientAdapter(String.format(url, _topic_token), new Draft_17(), this);
	}
	@Override
	public void onStart() {
		super.onStart();
		// The dialog is non-cancelable and stays up until update or error dismisses it, which
		// happens once the socket reports data or a failure.
		dialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), true, true);
		dialog.setCancelable(false);
		dialog.show();
		new Thread() {
			@Override
			public void run() {
				initWsClient();
			}
		}.start();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (wsClient != null)
			wsClient.close();
		// Fresh lists and "0" make the next connection start from an empty view; because
		// _firstReceived is "0", its first batch with positive times is appended, not prepended.
		items = new ArrayList<Message>();
		sendQueue = new CopyOnWriteArrayList<Message>();
		_firstReceived = "0";
		adapter.notifyDataSetChanged();
	}

	/**
	 * Two row types: type 1 for messages whose sender equals nickName, using the outgoing layout,
	 * and type 0 for everyone else.
	 */
	public class MessageAdapter extends BaseAdapter {
		String sender;

		public MessageAdapter(Context c) {
		}
		@Override
		public int getItemViewType(int position) {
			Message message = items.get(position);
			this.sender = message.sender;
			return this.sender.equals(nickName) ? 1 : 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			View chatView;
			Message message = items.get(position);
			if (convertview == null) {
				int type = getItemViewType(position);
				int layout = -1;
				// Because getViewTypeCount returns 2, a recycled convertview always has the layout
				// of this position's type, so only new rows need the choice.
				if (type > 0) {
					layout = R.layout.chat_to_text;
				} else {
					layout = R.layout.chat_from_text;
				}
				chatView = getLayoutInflater().inflate(layout, parent, false);
			} else {
				chatView = convertview;
			}
			
			String sender = message.sender;
			TextView tv = (TextView) chatView.findViewById(R.id.txttv);
			tv.setText(message.message);
			TextView ntv = (TextView) chatView.findViewById(R.id.nametv);
			TextView ct = (TextView) chatView.findViewById(R.id.ct);
			// Received values are stored at milliseconds times 1000; dividing by 1000 gives Date
			// milliseconds, e.g. 5000000 becomes 5000.
			ct.setText(getTimeString(Long.parseLong(message.received)/1000));
			
			ImageView errorAlert = (ImageView) chatView.findViewById(R.id.error);
			ProgressBar progressBar = (ProgressBar) chatView.findViewById(R.id.progress);
			// Only the layout that contains both the error icon and the progress bar shows send
			// state; in other rows they are null and this is skipped.
			if(errorAlert != null && progressBar != null){
				errorAlert.setVisibility(message.isError ? View.VISIBLE : View.GONE);
				progressBar.setVisibility(message.isProcessing ? View.VISIBLE : View.GONE);
			}
			
			ImageView avatar = (ImageView) chatView.findViewById(R.id.avatar);
			ntv.setText(message.sender);
			if(sender.equals(nickName)){
			// Own messages show the cropped image saved on the device, falling back to the default
			// image if the file is missing or can't be read.
			if (FileSystemUtil.isFileExist(Constants.CROP_IMG_PATH)){
					try {
						avatar.setImageBitmap(
									Utils.getBitmapFromFile(Constants.CROP_IMG_PATH));
						} catch (Exception e) {
							Log.e(TAG, e.getMessage(), e);
							avatar.setImageResource(R.drawable.user);
						}
			} else {
				avatar.setImageResource(R.drawable.user);
			}
			}else{
			avatar.setImageResource(R.drawable.user);
			// The tag records which URL this row wants, so a download finishing after the row was
			// recycled for another message does not overwrite its avatar.
			avatar.setTag(message.avatar_url);
			loadAvatar(avatar, message.avatar_url);
			}
			return chatView;
		}

		/**
		 * Formats hour and minute in the device's default time zone; a new formatter is made for
		 * each call.
		 */
		String getTimeString(long millis){
			SimpleDateFormat timeFormat=new SimpleDateFormat("HH:mm");
			return timeFormat.format(new Date(millis));
		}
	}

	private void hideKeyboard() {
		// Needs a focused view with a window token; with neither, the call does nothing.
		View view = this.getCurrentFocus();
		if (view != null) {
			if (view.getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	private void loadAvatar(final ImageView imageView, final String avatarUrl) {
		synchronized (map) {
			Bitmap bitmap = this.map.get(avatarUrl);
			// A cache hit is applied at once with no task; a miss keeps the default image set by
			// getView until the download completes.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				return;
			}
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bitmap = null;
				byte[] bytes = HttpRequester
						.downloadFixedFileBytes(avatarUrl);
				// A null or empty download, or bytes that fail to decode, yields null; nothing is
				// cached, so the next bind of that URL tries again.
				if (bytes != null && bytes.length > 0) {
					bitmap = BitmapFactory.decodeByteArray(bytes, 0,
							bytes.length);
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if (result != null) {
					synchronized (map) {
						map.put(avatarUrl, result);
					}
					String avatarUrlTag = (String) imageView.getTag();
					// Compares against the current tag because the ImageView may now belong to a
					// different row.
					if (avatarUrl.equals(avatarUrlTag)) {
						imageView.setImageBitmap(result);
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_back) {
			finish();
		} else {
			// Any other registered view, the chat background, only hides the keyboard.
			hideKeyboard();
		}
	}
	/**
	 * Messages in display order, oldest first; read by the adapter and changed only inside
	 * update's UI-thread runnable.
	 */
	public List<Message> items = new ArrayList<Message>();
	/**
	 * Sent messages awaiting their echo from the server, which mergeMessageAndUpateTime matches
	 * and removes.
	 */
	public CopyOnWriteArrayList<Message> sendQueue = new CopyOnWriteArrayList<Message>();

	@Override
	public void update(final ArrayList<Message> data, final int type) {
		try{
		// Any update, even an empty one, ends the initial loading dialog.
		if (this.dialog.isShowing()) {
			this.dialog.dismiss();
		}
		runOnUiThread(new Runnable() {
			public void run() {
				 if(data.size() > 0){
				 // Type 1 is a locally sent message; type 0 is data from the server, whose echoes
				 // of our own sends are dropped from data before it is shown.
				 if (type == 1) {
					 sendQueue.addAll(data);
				 }
				 if (type == 0) {
					 mergeMessageAndUpateTime(sendQueue, data);
				 }
				 }
					if(data.size() > 0){
						_firstReceivedLong = Long.parseLong(_firstReceived);
						_receivedLong = Long.parseLong(data.get(0).received);
						// The batch's first time decides where it goes: with _firstReceived
						// "5000", a batch starting at "4000" is older history and is prepended,
						// and one starting at "6000" is appended.
						if(_receivedLong<=_firstReceivedLong){
							items.addAll(0,data);
						}else if(_receivedLong>_firstReceivedLong){
							items.addAll(data);
						}
					}
					_firstReceived = items.size()>0 ?  items.get(0).received : "0";
					// currentMod stays null until the first pull, so before then this check and
					// the one in sendMsg never match.
					if(currentMod == PullToRefreshBase.Mode.PULL_FROM_START){
						listView.getRefreshableView().setTranscriptMode(
							AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					}
					if(data.size() > 0){
						if(type == 1){
							adapter.notifyDataSetChanged();
						}else{
							adapter.notifyDataSetInvalidated();
						}
						}
					listView.onRefreshComplete();
					if(data.size() > 0){
						if(_receivedLong<=_firstReceivedLong){
							// After a prepend, selecting data.size() keeps the previously top row
							// in view; after an append, the list jumps to the end.
							listView.setSelection(data.size());
						}else{
							listView.setSelection(items.size());
						}
					}
			}
		});
		}catch(Exception ex){
			Log.e(TAG, ex.getMessage(), ex);
		}
	}
	/**
	 * 合并发送和接受消息队列，并更新新收到的消息的时间
	 * @param sendQueue 发送队列
	 * @param rcvs 接受队列
	 */
	private void mergeMessageAndUpateTime(CopyOnWriteArrayList<Message> sendQueue, ArrayList<Message> rcvs){
		// Iterates a copy so rcvs can shrink inside the loop; sendQueue is copy-on-write, so
		// removing from it while iterating is allowed.
		CopyOnWriteArrayList<Message> copiedRcvs = new CopyOnWriteArrayList<Message>(rcvs);
		for(Message rcvMsg : copiedRcvs){
			for(Message sndMsg : sendQueue){
				if(rcvMsg.sender.equals(sndMsg.sender)
						&& rcvMsg.message.equals(sndMsg.message)){
					// The pending message takes the server's time and both copies are dropped, so
					// the echo is not shown twice; break makes each received message match at most
					// one sent message.
					sndMsg.received = rcvMsg.received;
					sendQueue.remove(sndMsg);
					rcvs.remove(rcvMsg);
					break;
				}
			}
		}
	}

	private PullToRefreshBase.Mode currentMod;

	private void getHistory(){
		// Asks the socket for 10 messages relative to the current top item; the reply arrives
		// through update, where its times decide that it is prepended.
		wsClient.send("{\"last_received\": " + _firstReceived
				+ ",\"count\": 10}");
	}

	@Override
	public void error(final String errorcode) {
		runOnUiThread(new Runnable() {
			public void run() {
				try{
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// Refreshes rows and ends any pull in progress so the list does not stay in its
				// refreshing state after a failure.
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				Toast.makeText(GalveNiaApplication.getInstance(), errorcode,
						Toast.LENGTH_SHORT).show();
				}catch(Exception ex){
					Log.e(TAG, ex.getMessage(), ex);
				}
			}
		});
	}

	/**
	 * Posts one message to the topic over HTTP and records the outcome on that Message, which the
	 * already-displayed row then reflects.
	 */
	private class sendMsg extends AsyncTask<String, Integer, String> {
		private Context _context;
		private String _token = "";
		private String _responseText = "";
		private String url = "http://" + Utils.HOST_NAME
				+ "/api/msg/%1$s";
		private String _topic_token;
		private Message message;

		public sendMsg(String topic_token, Message message) {
			this._topic_token = topic_token;
			this.message = message;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject msg = new JSONObject();
				msg.put("message", this.message.message);
				String bodyEntity = msg.toString();
				HttpRequester.HttpResponseHolder holder = HttpRequester.send(
						String.format(this.url, _topic_token),
						HttpRequester.HTTP_METHOD.POST, bodyEntity, true);
				_responseText = holder.getResponse();
				return String.valueOf(holder.getCode());
			} catch (Exception ex) {
				// On an exception the flags are set here and the refresh is posted to the UI
				// thread; returning null makes onPostExecute skip its own handling.
				message.isError = true;
				message.isProcessing = false;
				runOnUiThread(new Runnable() {
					public void run() {
						if(currentMod == PullToRefreshBase.Mode.PULL_FROM_START){
							listView.getRefreshableView().setTranscriptMode(
								AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
						}
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
					}
				});
				Log.e(TAG, ex.getMessage(), ex);
				return null;
			}
		}
		@Override
		protected void onPostExecute(String result) {
			if(result != null){
				// Only HTTP 201 counts as success; any other status marks the message as failed.
				if (result.equals("201")) {
					message.isError = false;
				} else {
					message.isError = true;
				}
				message.isProcessing = false;
				if(currentMod == PullToRefreshBase.Mode.PULL_FROM_START){
					listView.getRefreshableView().setTranscriptMode(
						AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEND:
			String str = this.editText.getText().toString().trim();
			// Blank or whitespace-only input sends nothing, though the field is still cleared.
			if(str.length() > 0){
				// The timestamp is milliseconds times 1000, the same scale getView undoes by
				// dividing received by 1000.
				Message msg = new Message(str,
					String.valueOf(new Date().getTime() * 1000), "", SharedPreferencesHelper.getString(
							GalveNiaApplication.getAppContext(), "name", ""));
				msg.isError = false;
				msg.isProcessing = true;
				ArrayList<Message> lst = new ArrayList<Message>();
				lst.add(msg);
				// The message is shown at once with its progress indicator, before the POST
				// finishes.
				update(lst, 1);
				new sendMsg(_topic_token, msg).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			editText.setText("");
			break;
		default:
			break;
		}
		// Returns true for every action, so the editor never falls back to default handling.
		return true;
	}

	private ProgressDialog dialog;

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focusing the input while the account is not activated sends the user to LoginActivity
		// and closes the chat.
		if(hasFocus && !Utils.isActivated(this)) {
			Intent i = new Intent();
			i.setClass(this, LoginActivity.class);
			startActivity(i);
			finish();
		}
	}

	@Override
	public void Keyboard_hide() {
		hideKeyboard();		
	}
	/**
	 * Kept as fields so the later scroll step in update's runnable reuses the same comparison made
	 * when choosing prepend or append.
	 */
	private long _firstReceivedLong = 0;  
	private long _receivedLong = 0;  

}
