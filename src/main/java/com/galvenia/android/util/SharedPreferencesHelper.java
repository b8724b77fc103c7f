/*
 * Static helpers over one private preferences file, reopened by the same name on every call. Every
 * write, remove and clear calls commit() in a finally block, so the change is written
 * synchronously before the method returns. HttpRequester reads the login credentials from this
 * file under "phonenumber" and "password".
 */
package com.galvenia.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Map;

public class SharedPreferencesHelper {

	private static SharedPreferences getPreferences(Context ctx) {
		// Every method uses this file name; changing it would hide all values already stored.
		return ctx.getSharedPreferences("a", Context.MODE_PRIVATE);
	}
	
	public static Map<String, ?> getAllValues(Context ctx){
		return getPreferences(ctx).getAll();
	}
	
	public static boolean containsKey(Context ctx, String name) {
		return getPreferences(ctx).contains(name);
	}
	
	/**
	 * Reading a key stored with another type throws ClassCastException; this holds for every
	 * getter.
	 */
	public static boolean getBoolean(Context ctx, String name, boolean defaultValue) {
		return getPreferences(ctx).getBoolean(name, defaultValue);
	}
	
	public static void putBoolean(Context ctx, String name, boolean value) {
		Editor edit = getPreferences(ctx).edit();
		try {
			edit.putBoolean(name, value);
		} finally {
			edit.commit();
		}
	}
	
	public static String getString(Context ctx, String name, String defaultValue) {
		// Returns defaultValue when the preferences object is null or the key is absent.
		return getPreferences(ctx) == null ? defaultValue : getPreferences(ctx).getString(name, defaultValue); 
	}
	
	public static void putString(Context ctx, String name, String value) {
		Editor edit = getPreferences(ctx).edit();
		try {
			edit.putString(name, value);
		} finally {
			edit.commit();
		}
	}

	public static int getInt(Context ctx, String name, int defaultValue) {
		return getPreferences(ctx).getInt(name, defaultValue);
	}
	
	public static void putInt(Context ctx, String name, int value) {
		Editor edit = getPreferences(ctx).edit();
		try {
			edit.putInt(name, value);
		} finally {
			edit.commit();
		}
	}
	
	public static long getLong(Context ctx, String name, long defaultValue) {
		return getPreferences(ctx).getLong(name, defaultValue);
	}
	
	public static void putLong(Context ctx, String name, long value) {
		Editor edit = getPreferences(ctx).edit();
		try {
			edit.putLong(name, value);
		} finally {
			edit.commit();
		}
	}
	
	public static void remove(Context ctx, String name) {
		Editor edit = getPreferences(ctx).edit();
		try {
			edit.remove(name);
		} finally {
			edit.commit();
		}
	}
	
	/**
	 * Removes every key, including the stored login credentials.
	 */
	public static void clear(Context ctx) {
		Editor edit = getPreferences(ctx).edit();
		try {
			edit.clear();
		} finally {
			edit.commit();
		}
	}
	
}
