/*
 * Stores the running Application in a static field on create, so code without a Context can reach
 * the app context and resources. It also makes sure the app's folder exists on external storage.
 */
package com.galvenia.android.util;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;

import java.io.File;

public class GalveNiaApplication extends Application {
	private static GalveNiaApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, because the static getters work only after this line runs, and
		// Utils.HOST_NAME reads it when that class loads.
		instance = this;
		// The splash, banner and avatar downloads write into this folder (see Constants).
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "galvenia");
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	public static GalveNiaApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	public static Resources getAppResources() {
		return instance.getResources();
	}
}
