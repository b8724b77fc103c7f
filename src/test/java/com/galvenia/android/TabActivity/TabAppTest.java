/*
 * Static helpers shared by the tab tests, keeping no state between calls. launch builds
 * TabActivitys from a launcher intent, and content reads the current tab's intent. openTab and
 * start then turn that intent into a running activity, because Robolectric's TabHost does not
 * start it. click and back drive dialogs and the back key, offline marks every network
 * disconnected, and assertReleased tells a released player from a stopped one.
 */
package com.galvenia.android.TabActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;

import com.galvenia.android.AppTest;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The tab version's start: TabActivitys as the launcher opens it, and the tab activities it holds. */
public abstract class TabAppTest extends AppTest {

	protected static TabActivitys launch() {
		// An explicit component in the app's package, with action MAIN and category LAUNCHER, is
		// what a launcher start carries.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.galvenia.android", TabActivitys.class.getName());
		return Robolectric.buildActivity(TabActivitys.class, launch).setup().get();
	}

	/** The selected tab's content intent (Robolectric's TabHost does not start it). */
	protected static Intent content(TabActivity tabs) {
		// Two shadows are involved: the TabHost's shadow gives the current TabSpec, and that
		// spec's shadow exposes the intent set as its content.
		return shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
	}

	/** Clicks a bottom radio button of TabActivitys and starts the selected tab's activity. */
	protected static <T extends Activity> T openTab(int button, Class<T> type) {
		TabActivitys tabs = launch();
		// The click changes the current tab, so content returns the newly selected tab's intent,
		// and start checks that it names the expected class.
		tabs.findViewById(button).performClick();
		return start(type, content(tabs));
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		// This fails with a clear message when the intent targets another activity than expected,
		// rather than building the wrong one.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Clicks a dialog button; its listener runs from the main looper. */
	protected static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling runs everything posted to the main looper, so effects of the listener such as
		// finish or stopping playback are visible to the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void back(Activity activity) {
		// A single down event is enough for the activities here to raise their back dialogs, which
		// callers then read as the latest dialog.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** The phone has no network: the screens' requests only show a toast. */
	protected static void offline() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every network the manager reports is set to DISCONNECTED, so any connectivity check the
		// screens make finds none.
		for (NetworkInfo network : manager.getAllNetworkInfo())
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
	}

	/** A released FM player refuses to be prepared (a stopped one is prepared again). */
	protected static void assertReleased(MediaPlayer player) throws IOException {
		try {
			// A released player throws IllegalStateException here, which is caught as success; if
			// prepare returns normally, the player was not released and the assertion fails.
			player.prepare();
			throw new AssertionError("player not released");
		} catch (IllegalStateException released) {
		}
	}
}
