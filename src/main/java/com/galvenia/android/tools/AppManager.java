/*
 * Keeps one process-wide list of activities, made on the first getInstance call; activities are
 * appended as they are added and dropped by exact class.
 */
package com.galvenia.android.tools;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the open activities. Each base activity adds itself on create and removes its class on
 * destroy; all calls come from the UI thread.
 */
public class AppManager {

	private static AppManager instance;
	private List<Activity> activities = new ArrayList<Activity>();

	public static AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * Drops the kept activities of this class from the list.
	 */
	public void remove(Class<?> cls) {
		Iterator<Activity> iterator = activities.iterator();
		while (iterator.hasNext()) {
			// This is an exact class match, so a subclass of cls stays while every kept instance
			// of cls goes; removing through the iterator avoids a ConcurrentModificationException.
			if (iterator.next().getClass().equals(cls)) {
				iterator.remove();
			}
		}
	}
}
