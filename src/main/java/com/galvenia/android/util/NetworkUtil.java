/*
 * Reports connection state from ConnectivityManager and TelephonyManager. Each method fetches the
 * system service again from the Context it is given, and the class keeps no state.
 */
package com.galvenia.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {
	/**
	 * getNetworkType returns these codes; any connected network that is not Wi-Fi counts as
	 * NETWORK_MOBILE.
	 */
	public static final int NETWORK_MOBILE = 0;
	public static final int NETWORK_WIFI = 1;
	public static final int NETWORK_NOTCONNECTED = -1;

	/**
	 * True if any network reports connected, not only the active network.
	 */
	public static boolean isNetworkConnected(Context ctx) {
		boolean res = false;

		ConnectivityManager conManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info = conManager.getAllNetworkInfo();
		for(NetworkInfo i : info) {
			if (i.isConnected()) {
				res = true;
				break;
			}
		}
		return res;
	}
	
	/**
	 * Checks only the active network; no active network gives false.
	 */
	public static boolean isWIFIConnected(Context ctx) {
		boolean res = false;

		ConnectivityManager conManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conManager.getActiveNetworkInfo();
		if (info !=null && info.isConnected()) {
			res = (info.getType() == ConnectivityManager.TYPE_WIFI);
		}
		return res;
	}
	
	public static boolean isBackgroundDataEnabled(Context ctx) {
		ConnectivityManager conManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		return conManager.getBackgroundDataSetting();
	}
	
	public static boolean isNetworkRoaming(Context ctx) {
		TelephonyManager tm   = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.isNetworkRoaming();
	}
	
	/**
	 * For example, an active Ethernet connection is reported as NETWORK_MOBILE, because only
	 * TYPE_WIFI is told apart.
	 */
	public static int getNetworkType(Context ctx) {
		int nType = NETWORK_NOTCONNECTED;
		
		ConnectivityManager conManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conManager.getActiveNetworkInfo();
		if (info !=null && info.isConnected()) {
			nType = (info.getType() == ConnectivityManager.TYPE_WIFI) ? NETWORK_WIFI : NETWORK_MOBILE;
		}
		return nType;
	}
}
