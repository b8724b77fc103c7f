/*
 * Reads and writes three small settings, each in its own private preference file: the current city
 * string, an is-playing flag and an image-loading flag. Writes use commit(), which saves
 * synchronously, and its boolean success result is ignored.
 */
package com.galvenia.android.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {
	/**
	 * Falls back to the fixed default city string when nothing has been stored; the file and key
	 * names must match the ones setSharedPreferenceCity writes.
	 */
	public static String getSharedPreferenceCity(Context context){
		SharedPreferences spPreferences=context.getSharedPreferences("city", Context.MODE_PRIVATE);
		return spPreferences.getString("correntCity", "大同市");
	}
	
	
	public static void setSharedPreferenceCity(Context context,String CurrentCity){
		SharedPreferences spPreferences=context.getSharedPreferences("city", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=spPreferences.edit();
		editor.putString("correntCity", CurrentCity);
		editor.commit();
	}
	
	
	/**
	 * isPlaying is a boxed Boolean that is unboxed for putBoolean, so passing null throws
	 * NullPointerException.
	 */
	public static void setSharedPreferenceIsPlaying(Context context,Boolean isPlaying){
		SharedPreferences spPreferences=context.getSharedPreferences("isPlaying", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=spPreferences.edit();
		editor.putBoolean("isPlaying", isPlaying);
		editor.commit();
	}
	
	public static boolean getSharedPreferenceIsPlaying(Context context){
		SharedPreferences spPreferences=context.getSharedPreferences("isPlaying", Context.MODE_PRIVATE);
		// Returns false until a value has been stored.
		return spPreferences.getBoolean("isPlaying", false);
	}

	public static void saveIsLodingImg(Context context, boolean b) {
		SharedPreferences sp=context.getSharedPreferences("LodingImg",Context.MODE_PRIVATE);
		sp.edit().putBoolean("LodingImg", b).commit();
	}

	public static boolean getIsLodingImg(Context context) {
		SharedPreferences sp=context.getSharedPreferences("LodingImg",Context.MODE_PRIVATE);
		// Defaults to true, so image loading counts as on until saveIsLodingImg stores false.
		return sp.getBoolean("LodingImg", true);
	}
}
