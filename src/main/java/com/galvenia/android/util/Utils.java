/*
 * Static helpers for the app: building API URLs from the hostname string, checking phone and
 * SMS-code input, and keeping the signed-in profile through SharedPreferencesHelper. They also
 * decode images down to a size, turn a bitmap into JPEG bytes, convert dp to pixels and start the
 * upgrade install.
 */
package com.galvenia.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.galvenia.android.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Utils {
	/**
	 * Read once when Utils is first loaded, which must happen after GalveNiaApplication.onCreate
	 * has set its instance.
	 */
	public static final String HOST_NAME = GalveNiaApplication.getInstance().getString(R.string.hostname);

	/**
	 * The api_* strings hold the path after the host, for example "/api/activities".
	 */
	public static String getAPI(int resId) {
		return "http://" + HOST_NAME + GalveNiaApplication.getAppResources().getString(resId);
	}

	public static boolean isEmptyString(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * A mobile number is 11 digits starting with 1.
	 */
	public static boolean IsValidMobileNo(String mobileNo) {
		// The pattern is anchored to the whole string: "12345678901" passes, ten digits or a
		// leading 2 fail, and a null argument throws NullPointerException.
		return mobileNo.matches("^1\\d{10}$");
	}

	/**
	 * An SMS code is 4 to 6 digits.
	 */
	public static boolean IsValidVcode(String vcode) {
		// For example "1234" and "123456" pass, while "123" and "1234567" fail.
		return vcode.matches("^\\d{4,6}$");
	}

	/**
	 * Signed in means a phone number and a password are stored.
	 */
	public static boolean isActivated(Context context) {
		// The empty default makes a missing key count as not signed in.
		return !isEmptyString(SharedPreferencesHelper.getString(context, Constants.PHONENUMBER, ""))
				&& !isEmptyString(SharedPreferencesHelper.getString(context, Constants.PASSWORD, ""));
	}

	public static void logout(Context context) {
		SharedPreferencesHelper.remove(context, Constants.PHONENUMBER);
		SharedPreferencesHelper.remove(context, Constants.PASSWORD);
		SharedPreferencesHelper.remove(context, Constants.NAME);
		SharedPreferencesHelper.remove(context, Constants.AVATAR_LOCATION);
		// After these removals isActivated returns false, and the cropped avatar file is deleted
		// as well.
		fileDelete(Constants.CROP_IMG_PATH);
	}

	public static void saveProfile(Context context, String phonenumber, String name, String password) {
		SharedPreferencesHelper.putString(context, Constants.PHONENUMBER, phonenumber);
		SharedPreferencesHelper.putString(context, Constants.NAME, name);
		SharedPreferencesHelper.putString(context, Constants.PASSWORD, password);
	}

	public static Bitmap getBitmapFromFile(String path) throws IOException {
		FileInputStream fis = new FileInputStream(path);
		try {
			return BitmapFactory.decodeStream(fis);
		} finally {
			fis.close();
		}
	}

	/**
	 * Decodes the file so that it fits in width x height, keeping its aspect ratio.
	 */
	public static Bitmap ResizeBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass reads only the size into outWidth and outHeight, without allocating
		// pixels.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		// Example: a 1200x900 file fitted into 500x500 keeps sample 1, since 900 / 2 is below 500,
		// so fit scales it by min(500/1200, 500/900) to 500x375.
		return fit(BitmapFactory.decodeFile(path, options), width, height);
	}

	/**
	 * Decodes the drawable so that it fits in width x height, keeping its aspect ratio.
	 */
	public static Bitmap ResizeBitmap(Resources res, int resId, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return fit(BitmapFactory.decodeResource(res, resId, options), width, height);
	}

	// The largest power of two that keeps the decoded image at least width x height.
	public static int sampleSize(BitmapFactory.Options options, int width, int height) {
		int sample = 1;
		// Example: 4000x3000 into 1000x750 doubles to 2 (2000x1500), then to 4 (1000x750), and
		// stops before 8 since 500 is below 1000, giving 4; sampling never drops below the target,
		// and fit does the rest.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		return sample;
	}

	private static Bitmap fit(Bitmap bm, int width, int height) {
		// Returns the same bitmap, with no copy, when it already fits or failed to decode.
		if (bm == null || (bm.getWidth() <= width && bm.getHeight() <= height)) {
			return bm;
		}
		float scale = Math.min((float) width / bm.getWidth(), (float) height / bm.getHeight());
		// Each side is kept at 1 or more because createScaledBitmap rejects a zero size.
		return Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(bm.getWidth() * scale)),
				Math.max(1, Math.round(bm.getHeight() * scale)), true);
	}

	/**
	 * JPEG bytes, as HttpRequester.sendFile sends them as image/jpeg.
	 */
	public static byte[] BitmapToBytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
		// 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static void fileDelete(String path) {
		FileSystemUtil.deleteFile(path);
	}

	public static boolean fileIsExists(String path) {
		return FileSystemUtil.isFileExist(path);
	}

	/**
	 * Hands the downloaded apk (Constants.UPGRADE_APK_PATH) to the package installer.
	 */
	public static void installUpgrade(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Constants.UPGRADE_APK_PATH)),
				"application/vnd.android.package-archive");
		// A context that is not an activity cannot start an activity without a new task, so the
		// flag lets any context call this.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
