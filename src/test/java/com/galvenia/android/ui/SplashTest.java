/*
 * Launches SplashActivity as the launcher does and follows it to MainActivity. Along the way it
 * checks the image stored at Constants.SPLASH_IMG_PATH, the saved splash timestamp and the stream
 * started through vlc. splash puts the splash activity into a one-element array and returns the
 * next screen's intent, so callers can inspect both. shown reads the bitmap out of the splash
 * ImageView.
 */
package com.galvenia.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.galvenia.android.AppTest;
import com.galvenia.android.R;
import com.galvenia.android.player.vlc;
import com.galvenia.android.util.Constants;
import com.galvenia.android.util.SharedPreferencesHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubserver.Screen;

/** The launcher's splash, the splash image it downloads, the stream it starts and the main screen it opens. */
public class SplashTest extends AppTest {

	/**
	 * This is the same action, category and component the launcher uses, so the splash sees a real
	 * launch intent.
	 */
	private static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
			.setClassName("com.galvenia.android", SplashActivity.class.getName());

	/** Runs the splash as the launcher does until it opens the next screen; returns that intent. */
	private static Intent splash(Activity[] shown) throws InterruptedException {
		Activity splash = Robolectric.buildActivity(SplashActivity.class, LAUNCH).setup().get();
		// The array slot works as a second return value next to the returned intent.
		shown[0] = splash;
		Intent next = Screen.next(splash, 10000);
		// The splash must finish itself once it opens the next screen.
		assertTrue(splash.isFinishing());
		return next;
	}

	private static Bitmap shown(Activity splash) {
		return ((BitmapDrawable) ((ImageView) splash.findViewById(R.id.splash)).getDrawable()).getBitmap();
	}

	@Test
	public void splashDownloadsItsImageStartsTheStreamAndOpensTheMainScreen() throws Exception {
		// The stored image is removed and the player stopped, so both the download and the
		// playback come from this launch.
		new File(Constants.SPLASH_IMG_PATH).delete();
		vlc.getVLCInstance(RuntimeEnvironment.getApplication()).stop();
		Activity[] splash = new Activity[1];
		Intent main = splash(splash);

		// The background must stay the splash_logo_1280 resource, and the downloaded image must be
		// drawn in the ImageView over it.
		assertEquals(R.drawable.splash_logo_1280, Shadows.shadowOf(splash[0].findViewById(R.id.splash).getBackground())
				.getCreatedFromResId());
		// the image /api/splash names, at the screen's size, is stored and shown over the splash art
		Bitmap stored = BitmapFactory.decodeFile(Constants.SPLASH_IMG_PATH);
		assertEquals(320, stored.getWidth());
		assertEquals(470, stored.getHeight());
		// The same top-left pixel and width show that the stored file itself is displayed.
		assertEquals(stored.getPixel(0, 0), shown(splash[0]).getPixel(0, 0));
		assertEquals(320, shown(splash[0]).getWidth());
		// The saved timestamp must be above a fixed bound, so the default of 0 fails.
		assertTrue(SharedPreferencesHelper.getLong(splash[0], Constants.SPLASH_TIMESTAMP, 0) > 1735689600);
		assertTrue(vlc.getVLCInstance(splash[0]).isPlaying());

		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		// The loading text disappears within 10000 ms once the stream plays, and the pause button
		// then shows.
		assertTrue(until(() -> screen.findViewById(R.id.txtLoading).getVisibility() == View.GONE, 10000));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_pause).getVisibility());
	}

	@Test
	public void splashImageIsFetchedAgainOnlyWhenNewerOrMissing() throws Exception {
		Activity[] splash = new Activity[1];
		splash(splash);
		// The timestamp from the first launch must stay unchanged when the server answers 304.
		long loaded = SharedPreferencesHelper.getLong(splash[0], Constants.SPLASH_TIMESTAMP, 0);
		// a stored image newer than the server's (304) stays as it is
		Bitmap marker = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(Constants.SPLASH_IMG_PATH)) {
			marker.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		splash(splash);
		assertEquals(16, shown(splash[0]).getWidth());
		assertEquals(loaded, SharedPreferencesHelper.getLong(splash[0], Constants.SPLASH_TIMESTAMP, 0));
		// a missing image is fetched again whatever the stored time says
		new File(Constants.SPLASH_IMG_PATH).delete();
		splash(splash);
		// After deletion the 320-wide server image is stored and shown again.
		assertEquals(320, BitmapFactory.decodeFile(Constants.SPLASH_IMG_PATH).getWidth());
		assertEquals(320, shown(splash[0]).getWidth());
	}
}
