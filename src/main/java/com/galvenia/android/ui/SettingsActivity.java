/*
 * Shows the settings list and handles what each row does. The rows depend on whether the account
 * is activated, and clicks are sent on by position. A cropped avatar from ImagePickupActivity is
 * uploaded, the returned location is stored and sent with the profile, and leaving the screen then
 * restarts MainActivity with "update_locally". Upgrades go through a version check, a confirm
 * dialog and an APK download to a fixed path. The installer runs only if the downloaded package
 * has the same name and signature set as the installed app.
 */
package com.galvenia.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.galvenia.android.R;
import com.galvenia.android.api.UpdateProfileTask;
import com.galvenia.android.cropimage.ImagePickupActivity;
import com.galvenia.android.util.Constants;
import com.galvenia.android.util.HttpRequester;
import com.galvenia.android.util.NetworkUtil;
import com.galvenia.android.util.SharedPreferencesHelper;
import com.galvenia.android.util.Utils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends ImagePickupActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "SettingsActivity";
	/**
	 * Shown only while CheckVersionTask runs; it cannot be cancelled, so the user waits for the
	 * check to finish.
	 */
	ProgressDialog progressDialog;
	TextifiedListAdapter listAdapter;
	/**
	 * Set when a cropped avatar comes back; it makes leaving the screen restart MainActivity so
	 * the new avatar shows.
	 */
	boolean isUpdateAvatar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(R.string.settings_mcu_title));
		progressDialog.setMessage(getString(R.string.settings_mcu_message));
		progressDialog.setCancelable(false);
		findViewById(R.id.header_finish).setOnClickListener(this);
		initList();
	}

	/**
	 * Row order is a contract with onItemClick. Activated: 0 avatar, 1 password, 2 feedback, 3
	 * upgrade, 4 about. Not activated: 0 feedback, 1 upgrade, 2 about. Change both together. The
	 * upgrade row shows build_number as its value.
	 */
	private void initList() {
		List<TextifiedListAdapter.TextifiedDataHolder> dataList = new ArrayList<TextifiedListAdapter.TextifiedDataHolder>();

		if (Utils.isActivated(this)) {
			TextifiedListAdapter.TextifiedDataHolder changeImg = new TextifiedListAdapter.TextifiedDataHolder(getString(R.string.setting_activity_changeheadportrait), "",
					true, true);
			TextifiedListAdapter.TextifiedDataHolder changePwd = new TextifiedListAdapter.TextifiedDataHolder(getString(R.string.setting_activity_changepassword), "",
					true);
			dataList.add(changeImg);
			dataList.add(changePwd);
		}
		TextifiedListAdapter.TextifiedDataHolder feedback = new TextifiedListAdapter.TextifiedDataHolder(getString(R.string.setting_activity_feedback), "",
				true);
		TextifiedListAdapter.TextifiedDataHolder check = new TextifiedListAdapter.TextifiedDataHolder(getString(R.string.setting_activity_checknew),
				getString(R.string.build_number), false);
		TextifiedListAdapter.TextifiedDataHolder about = new TextifiedListAdapter.TextifiedDataHolder(getString(R.string.setting_activity_about), "", true);
		dataList.add(feedback);
		dataList.add(check);
		dataList.add(about);
		ListView list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(this);
		listAdapter = new TextifiedListAdapter(this, dataList);
		list.setAdapter(listAdapter);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_EDIT_IMAGE: the cropped avatar image
		if (RESULT_EDIT_IMAGE == requestCode && resultCode == RESULT_OK) {
			isUpdateAvatar = true;
			listAdapter.notifyDataSetChanged();
			uploadImage();
		}
	}

	/**
	 * Splits the output path at its last '/', for example "/sdcard/app/a.jpg" gives folder
	 * "/sdcard/app" and name "a.jpg". The path must contain a '/', or substring(0, -1) throws
	 * StringIndexOutOfBoundsException.
	 */
	private void uploadImage() {
		String absolutFilePath = getOutPath();
		int lastSlashIndex = absolutFilePath.lastIndexOf("/");
		String folderPath = absolutFilePath.substring(0, lastSlashIndex);
		String fileName = absolutFilePath.substring(lastSlashIndex + 1);
		UploadAvatarTask task = new UploadAvatarTask(this, fileName, folderPath);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_finish) {
			// MainActivity is restarted only if the avatar changed on this visit; either way this
			// screen closes.
			if (isUpdateAvatar) {
				restartMainActivity();
			}
			this.finish();
		}
	}

	@Override
    public void onBackPressed() {
		onClick(findViewById(R.id.header_finish));
	}

	private void restartMainActivity() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(this, MainActivity.class);
		intent.putExtra("update_locally", true);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Activation is read again at click time and must match its value when initList built the
		// rows, or positions land on the wrong action.
		boolean isActivated = Utils.isActivated(this);
		if (isActivated) {
			switch (position) {
			case 0:
				doPickPhotoAction();
				break;
			case 1:
				startChangePwdActivity();
				break;
			case 2:
				startFeedbackActivity();
				break;
			case 3:
				checkForUpgrade();
				break;
			case 4:
				startAboutActivity();
				break;
			default:
				break;
			}
		} else {
			switch (position) {
			case 0:
				startFeedbackActivity();
				break;
			case 1:
				checkForUpgrade();
				break;
			case 2:
				startAboutActivity();
				break;
			default:
				break;
			}
		}
	}

	private void startChangePwdActivity() {
		Intent intent = new Intent();
		intent.setClass(this, ChangePasswordActivity.class);
		startActivity(intent);
	}

	private void startAboutActivity() {
		Intent intent = new Intent();
		intent.setClass(this, AboutActivity.class);
		startActivity(intent);
	}

	private void startFeedbackActivity() {
		Intent intent = new Intent();
		intent.setClass(this, FeedbackActivity.class);
		startActivity(intent);
	}

	private void checkForUpgrade() {
		// No request is made offline; the user just gets a toast.
		if (!NetworkUtil.isNetworkConnected(this)) {
			Toast.makeText(this, R.string.settings_network_unavailable,
					Toast.LENGTH_SHORT).show();
		} else {
			CheckVersionTask task = new CheckVersionTask(this);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Returns false if the archive cannot be read, has no signatures or has a different package
	 * name. Otherwise it compares the installed and archive signatures as sets, so order is
	 * ignored and only equal sets return true. A lookup failure also returns false.
	 */
	private boolean hasMatchingSignature(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException ex) {
			Log.e(TAG, ex.getMessage(), ex);
			return false;
		}
	}

	/**
	 * On confirm, downloads the APK from downloadPath in the background; cancel just closes the
	 * dialog.
	 */
	private void showDownloadDialog(final String downloadPath) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.confirm_upgrade_title);
		builder.setPositiveButton(R.string.confirm_upgrade,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						DownloadApkTask task = new DownloadApkTask(
								SettingsActivity.this, downloadPath);
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				});
		builder.setNegativeButton(R.string.cancel_upgrade,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private class CheckVersionTask extends AsyncTask<String, Integer, String> {
		private Context _context;
		private String url = "http://www.vendor.example/app/app_ver.php?action=getver&mobile=Android";
		/**
		 * Holds the JSON body, read in onPostExecute for "ver" and "url".
		 */
		private String _responseText;

		public CheckVersionTask(Context context) {
			_context = context;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				HttpRequester.HttpResponseHolder holder = HttpRequester.send(
						url, HttpRequester.HTTP_METHOD.GET, "");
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
				// Versions are compared as floats: build "1.2" against server "1.3" opens the
				// download dialog, while equal or lower server values show the no-upgrade toast.
				// JSON errors and non-"200" statuses show the generic error.
				if (result.equals("200")) {
					try {
						JSONObject json = new JSONObject(_responseText);
						String serverVersion = json.getString("ver");
						String upgradeFileUrl = json.getString("url");
						String clientBuildVersion = _context
								.getString(R.string.build_number);
						if (Float.valueOf(clientBuildVersion) < Float
								.valueOf(serverVersion)) {
							showDownloadDialog(upgradeFileUrl);
						} else {
							Toast.makeText(_context,
									R.string.settings_mcu_no_upgrade,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException ex) {
						Log.e(TAG, ex.getMessage(), ex);
						Toast.makeText(_context, R.string.settings_mcu_error,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(_context, R.string.settings_mcu_error,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(_context,
						getString(R.string.settings_mcu_error),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class DownloadApkTask extends AsyncTask<Void, Void, Boolean> {
		private Context _context;
		private String fileUrl;

		public DownloadApkTask(Context context, String fileUrl) {
			_context = context;
			this.fileUrl = fileUrl;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Toast.makeText(_context, R.string.upgrade_downloading,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The && short-circuits, so the signature is checked only after a successful download,
			// and both must hold for the install to run.
			return HttpRequester.downloadFixedFile(fileUrl,
					Constants.UPGRADE_APK_PATH)
					&& hasMatchingSignature(Constants.UPGRADE_APK_PATH);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Never null: doInBackground returns a boxed boolean from the && expression.
			if (result) {
				Utils.installUpgrade(_context);
			} else {
				Toast.makeText(_context,
						getString(R.string.settings_mcu_download_error),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Uploads the cropped avatar without a progress dialog; a "201" reply carries the stored image
	 * location.
	 */
	private class UploadAvatarTask extends AsyncTask<String, Integer, String> {
		private Context _context;
		private String _filename;
		private String _path;
		private String url = "https://" + Utils.HOST_NAME
				+ "/api/img/upload";
		private String _responseText;

		public UploadAvatarTask(Context context, String filename, String path) {
			_context = context;
			_filename = filename;// the file name of selected image
			_path = path;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// The image is resized with limits 648 and 480 before upload under its original
				// file name; any failure is logged and leaves result null.
				Bitmap bm = Utils.ResizeBitmap(_path + "/" + _filename, 648,
						480);
				HttpRequester.HttpResponseHolder holder = HttpRequester
						.sendFile(url, _filename, Utils.BitmapToBytes(bm));
				_responseText = holder.getResponse();
				result = String.valueOf(holder.getCode());
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage(), ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				// On "201", "location" is stored locally and sent to the server through
				// UpdateProfileTask, with the stored phone and name ("" if missing). "417" and
				// "410" have their own toasts, other statuses show nothing, and null shows the
				// unknown error.
				if (result.equals("201")) {
					try {
						JSONObject json = new JSONObject(_responseText);
						String avatarUrl = json.getString("location");
						// save locally
						SharedPreferencesHelper.putString(_context,
								"location", avatarUrl);
						// upload to server
						String phone = SharedPreferencesHelper.getString(
								_context, "phonenumber", "");
						String name = SharedPreferencesHelper.getString(
								_context, "name", "");
						UpdateProfileTask task = new UpdateProfileTask(
								_context, phone, name, avatarUrl);
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} catch (JSONException ex) {
						Toast.makeText(
								_context,
								R.string.upload_avatar_activity_invalid_avatar_path,
								Toast.LENGTH_SHORT).show();
						Log.e(TAG, ex.getMessage(), ex);
					}
				} else if (result.equals("417")) {
					Toast.makeText(_context,
							R.string.upload_avatar_activity_exception,
							Toast.LENGTH_SHORT).show();
				} else if (result.equals("410")) {
					Toast.makeText(_context,
							R.string.upload_avatar_activity_vcode_gone,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(_context,
						R.string.upload_avatar_activity_unknown_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
