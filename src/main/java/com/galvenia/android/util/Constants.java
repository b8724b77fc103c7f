/*
 * String keys plus file paths inside a galvenia folder on external storage. Each path is built
 * once, when the class is initialised, from Environment.getExternalStorageDirectory.
 */
package com.galvenia.android.util;

import android.content.Context;
import android.os.Environment;

public class Constants {
	public static final String NAME = "name";
	public static final String PASSWORD = "password";
	public static final String PHONENUMBER = "phonenumber";
	public static final String VCODE = "vcode";
	public static final String AVATAR_LOCATION = "location";
	public static final String ACTIVITIES_JSON = "activities_json";
	public static final String SPLASH_TIMESTAMP = "last_loaded";
	public static final String IS_FIRST_LOGIN = "is_first_login";
	public static final String UPDATE_LOCALLY = "update_locally";
	/**
	 * Only a path string; nothing here creates the galvenia or avatar folders.
	 */
	public static final String CROP_IMG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "galvenia" + "/avatar" + "/crop_avatar.png";
	public static final String UPGRADE_APK_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "galvenia" + "/upgrade.apk";
	/**
	 * %1$s is a format placeholder. String.format with "a.png" gives .../galvenia/a.png.
	 */
	public static final String BANNER_IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "galvenia" + "/%1$s";
	
	public static final String SPLASH_IMG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "galvenia" + "/splash.png";

	/**
	 * Same pattern as the field of this name, but rooted in the app's internal files directory.
	 * For example, a files directory of /x gives /x/galvenia/%1$s, and the caller still fills %1$s
	 * with String.format.
	 */
	public static String BANNER_IMAGE_PATH(Context context) {
		StringBuilder sb = new StringBuilder();
		return sb.append(context.getFilesDir().getAbsolutePath()).append("/galvenia").append("/%1$s").toString();
	}
	
}
