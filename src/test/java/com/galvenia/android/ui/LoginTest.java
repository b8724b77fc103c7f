/*
 * Drives the login screen through Robolectric against a stub server. Each test checks what the
 * screen leaves behind: toasts, stored preferences, started activities and the scheme of the login
 * request. The static helpers type, pref, toast and open are shared, because PasswordTest imports
 * them statically, so changing their signatures affects both classes. One test goes from the main
 * screen's footer through a successful sign-in and back to the main screen. The other feeds a
 * table of bad inputs and server replies to a single login screen and expects one toast per case.
 */
package com.galvenia.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galvenia.android.AppTest;
import com.galvenia.android.R;
import com.galvenia.android.util.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import stubserver.Screen;
import stubserver.StubServer;

/** Login from the main screen's footer, and the login screen's input checks and status codes. */
public class LoginTest extends AppTest {

	/** Types the text into the activity's EditText. */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Returns null when nothing was saved under the name; the failure test relies on that to prove
	 * no login was stored.
	 */
	static String pref(Context c, String name) {
		return SharedPreferencesHelper.getString(c, name, null);
	}

	/** Waits for a toast with this text. */
	static boolean toast(String text) throws InterruptedException {
		// Only the latest toast text is compared, so a caller expecting the same text twice must
		// reset ShadowToast first, as the case loop does.
		return until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	/** Clicks the view and returns the activity it starts, built from that intent. */
	static <T extends Activity> T open(Activity from, int viewId, Class<T> type) throws InterruptedException {
		from.findViewById(viewId).performClick();
		Intent next = Screen.next(from, 10000);
		// Fails with both class names when the click started a different screen, before a wrong
		// intent is built into an activity.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	@Test
	public void loginFromFooterSignsIn() throws Exception {
		// the splash starts the stream before the main screen opens
		stream(true);
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		LoginActivity login = open(screen.get(), R.id.footer, LoginActivity.class);
		type(login, R.id.phonenum, "13800000000");
		type(login, R.id.password, "123456");
		login.findViewById(R.id.login).performClick();

		// A successful login starts MainActivity and finishes the login screen; the toast, the
		// https scheme and the three stored preferences are all checked after that.
		Intent back = Screen.next(login, 10000);
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals("You are logged in.", ShadowToast.getTextOfLatestToast());
		assertEquals("https", StubServer.lastScheme("/api/users/login"));
		assertEquals("13800000000", pref(login, "phonenumber"));
		assertEquals("123456", pref(login, "password"));
		assertEquals("Tester", pref(login, "name"));
		// The name in the header is checked only after the main screen has been paused and
		// resumed, which is when it is expected to show the name just stored.
		screen.pause().resume();
		assertEquals("Tester", ((TextView) screen.get().findViewById(R.id.userName)).getText().toString());
	}

	@Test
	public void loginInputChecksAndStatusCodes() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String[][] cases = {
				{ "", "123456", "Please enter your phone number." },
				{ "2380000000", "123456", "The phone number is not valid." },
				{ "13800000000", "", "Please enter your password." },
				{ "13900011199", "123456", "This phone number is not registered." }, // 404
				{ "13800000000", "654321", "Wrong password." } }; // 401
		for (String[] c : cases) {
			// Clears the previous case's toast so it cannot satisfy this case's wait.
			ShadowToast.reset();
			type(login, R.id.phonenum, c[0]);
			type(login, R.id.password, c[1]);
			login.findViewById(R.id.login).performClick();
			assertTrue(c[2], toast(c[2]));
		}
		// No case succeeded, so no phone number was stored and no screen was started.
		assertEquals(null, pref(login, "phonenumber"));
		assertEquals(null, Shadows.shadowOf(login).getNextStartedActivity());
	}
}
