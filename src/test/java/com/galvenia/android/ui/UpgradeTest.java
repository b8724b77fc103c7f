/*
 * Tests the update check in SettingsActivity. The first test clicks the update row and follows the
 * version check, the download dialog and the download to the signature-check failure. The second
 * reaches the private nested tasks CheckVersionTask and DownloadApkTask by reflection. It sets the
 * reply field and calls onPostExecute directly, so each kind of reply and the installer intent are
 * checked without a network request.
 */
package com.galvenia.android.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.galvenia.android.AppTest;
import com.galvenia.android.R;
import com.galvenia.android.util.Constants;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings' check-for-upgrade row against the stand-in's version data and upgrade file. */
public class UpgradeTest extends AppTest {

	private static SettingsActivity settings() {
		return Robolectric.buildActivity(SettingsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup().get();
	}

	private static boolean toast(SettingsActivity a, int id) throws InterruptedException {
		// Checks the latest toast against the string for this id for up to 10000 ms.
		return until(() -> a.getString(id).equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	@Test
	public void newerVersionIsDownloadedAndRejectedBySignatureCheck() throws Exception {
		SettingsActivity settings = settings();
		// a visitor's rows: feedback, check for updates (showing the build number), about
		ListView list = (ListView) settings.findViewById(R.id.list);
		// A visitor's row 1 is the update row, and its minor text is the build number "1".
		assertEquals("1", ((TextifiedListAdapter.TextifiedDataHolder) list.getAdapter().getItem(1)).minortext);
		list.performItemClick(null, 1, 1);
		// The progress dialog shows while the version is checked and must be hidden once the
		// upgrade dialog appears.
		assertTrue(settings.progressDialog.isShowing());

		// the stand-in serves ver 2.0 > build 1: the download dialog
		String title = settings.getString(R.string.confirm_upgrade_title);
		assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()), 10000));
		assertFalse(settings.progressDialog.isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the positive button posted, so the downloading toast
		// exists before it is read.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(settings.getString(R.string.upgrade_downloading), ShadowToast.getTextOfLatestToast());

		// the file is downloaded, but it is not an apk signed like the app: the download error, no installer
		assertTrue(toast(settings, R.string.settings_mcu_download_error));
		// The stored file matches the served file byte for byte, so the download itself completed,
		// and the error comes only from the signature check.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/tab-upgrade.apk")),
				Files.readAllBytes(Paths.get(Constants.UPGRADE_APK_PATH)));
		assertNull(Shadows.shadowOf(settings).getNextStartedActivity());
	}

	/** The version reply as CheckVersionTask reads it (same build, no URL, server error), and a checked download's installer. */
	@Test
	public void versionReplyAndInstallRules() throws Exception {
		SettingsActivity settings = settings();
		// A nested class is named with '$', and its constructor takes the outer SettingsActivity
		// first.
		Class<?> type = Class.forName(SettingsActivity.class.getName() + "$CheckVersionTask");
		Constructor<?> make = type.getDeclaredConstructor(SettingsActivity.class, android.content.Context.class);
		make.setAccessible(true);
		Field reply = type.getDeclaredField("_responseText");
		reply.setAccessible(true);
		Method done = type.getDeclaredMethod("onPostExecute", String.class);
		done.setAccessible(true);
		// Each row gives the status passed to onPostExecute, the reply text stored in
		// _responseText and the expected toast. The same version gives no upgrade, while a missing
		// url, a 500 and a null status all give the error.
		String[][] cases = {
				{ "200", "{\"ver\":\"1.0\",\"url\":\"http://www.vendor.example/app/download/upgrade.apk\"}",
						settings.getString(R.string.settings_mcu_no_upgrade) },
				{ "200", "{\"ver\":\"1.5\"}", settings.getString(R.string.settings_mcu_error) },
				{ "500", "oops", settings.getString(R.string.settings_mcu_error) },
				{ null, null, settings.getString(R.string.settings_mcu_error) } };
		for (String[] c : cases) {
			ShadowToast.reset();
			Object task = make.newInstance(settings, settings);
			reply.set(task, c[1]);
			done.invoke(task, c[0]);
			// The reply text is the failure message, so the last row reports null.
			assertEquals(c[1], c[2], ShadowToast.getTextOfLatestToast());
			// No row may open the download dialog.
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
		// a download that passed the signature check is handed to the package installer
		Class<?> download = Class.forName(SettingsActivity.class.getName() + "$DownloadApkTask");
		Constructor<?> makeDownload = download.getDeclaredConstructor(SettingsActivity.class, android.content.Context.class, String.class);
		makeDownload.setAccessible(true);
		Method downloaded = download.getDeclaredMethod("onPostExecute", Boolean.class);
		downloaded.setAccessible(true);
		// onPostExecute(true) stands for a download that passed the check. The installer intent
		// must be ACTION_VIEW with the package-archive type and the upgrade file's path.
		downloaded.invoke(makeDownload.newInstance(settings, settings, "http://www.vendor.example/app/download/upgrade.apk"), true);
		Intent install = Shadows.shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Constants.UPGRADE_APK_PATH, install.getData().getPath());
	}
}
