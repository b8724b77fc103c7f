/*
 * Covers password recovery and password change against the stub server, reusing LoginTest's static
 * helpers. reset walks from login to forgot-password to the reset screen and checks that the
 * intent carries the phone; changePassword opens settings row 1. The success tests check the
 * toast, the stored password preference and that the requests used https. The failure tests feed
 * tables of inputs and server status codes to one screen and expect one toast per case. Accounts
 * are created with newUser, and saveProfile stores the sign-in that the change-password screen
 * uses.
 */
package com.galvenia.android.ui;

import static com.galvenia.android.ui.LoginTest.open;
import static com.galvenia.android.ui.LoginTest.pref;
import static com.galvenia.android.ui.LoginTest.toast;
import static com.galvenia.android.ui.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galvenia.android.AppTest;
import com.galvenia.android.R;
import com.galvenia.android.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Screen;
import stubserver.StubServer;

/** Forgotten password and change password, with their screens' input checks and status codes. */
public class PasswordTest extends AppTest {

	/** The reset screen, reached from the login screen's "forgot your password" with this phone. */
	private static ResetPasswordActivity forgot(String phone) throws InterruptedException {
		// Returns only the activity; the test that needs lifecycle calls uses reset for the
		// controller.
		return reset(phone).get();
	}

	private static ActivityController<ResetPasswordActivity> reset(String phone) throws InterruptedException {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ForgetPasswordActivity forget = open(login, R.id.forgetpwd, ForgetPasswordActivity.class);
		type(forget, R.id.phonenum, phone);
		forget.findViewById(R.id.findpassword).performClick();
		Intent next = Screen.next(forget, 10000);
		assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
		// The typed phone travels to the reset screen as the "phonenumber" extra.
		assertEquals(phone, next.getStringExtra("phonenumber"));
		return Robolectric.buildActivity(ResetPasswordActivity.class, next).setup();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The change-password screen as the signed-in settings list opens it (second row). */
	private static ChangePasswordActivity changePassword() throws InterruptedException {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView list = (ListView) settings.findViewById(R.id.list);
		// Row 1 of the settings list opens the change-password screen.
		list.performItemClick(null, 1, 1);
		Intent next = Shadows.shadowOf(settings).getNextStartedActivity();
		assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ChangePasswordActivity.class, next).setup().get();
	}

	/**
	 * Types all three fields and confirms in one go; an empty string leaves that field blank.
	 */
	private static void fill(ChangePasswordActivity change, String old, String pwd1, String pwd2) {
		type(change, R.id.oldPwd, old);
		type(change, R.id.pwd1, pwd1);
		type(change, R.id.pwd2, pwd2);
		change.findViewById(R.id.confirm).performClick();
	}

	@Test
	public void forgottenPasswordResetWithSmsCodeSignsIn() throws Exception {
		String phone = "13900012101";
		newUser(phone, "Forgetful", "oldpass");
		ActivityController<ResetPasswordActivity> screen = reset(phone);
		ResetPasswordActivity reset = screen.get();
		// the user reads the SMS in another app and comes back; the code can be sent again after 30 s
		screen.pause().resume();
		// Keeps the first code to show below that the early click sent no new one.
		String first = StubServer.lastSmsCode(phone);
		reset.findViewById(R.id.countdown).performClick(); // not yet
		// Allows up to 40 s for the countdown label to turn into "Resend code".
		assertTrue(until(() -> text(reset, R.id.countdown).equals("Resend code"), 40000));
		// The condition is never true, so this only lets 2 s pass. The label and the code must be
		// unchanged afterwards, proving the early click had no effect.
		until(() -> false, 2000);
		assertEquals("Resend code", text(reset, R.id.countdown));
		assertEquals(first, StubServer.lastSmsCode(phone));
		reset.findViewById(R.id.countdown).performClick();
		assertTrue(toast("A new code has been sent."));
		type(reset, R.id.vcode, StubServer.lastSmsCode(phone));
		type(reset, R.id.pwd1, "newpass");
		type(reset, R.id.pwd2, "newpass");
		reset.findViewById(R.id.confirm).performClick();

		Intent next = Screen.next(reset, 10000);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Password reset. You are logged in.", ShadowToast.getTextOfLatestToast());
		// The reset request went over https, and the new password and profile are stored as after
		// a login.
		assertEquals("https", StubServer.lastScheme("/api/users/" + phone + "/resetpwd"));
		assertEquals(phone, pref(reset, "phonenumber"));
		assertEquals("Forgetful", pref(reset, "name"));
		assertEquals("newpass", pref(reset, "password"));
	}

	@Test
	public void changePasswordIsStoredAndUsedForTheNextSignedInCall() throws Exception {
		String phone = "13900012102";
		newUser(phone, "Changer", "first1");
		// Stores the sign-in, so the change-password call can sign in with the stored password
		// first.
		Utils.saveProfile(RuntimeEnvironment.getApplication(), phone, "Changer", "first1");
		ChangePasswordActivity change = changePassword();
		fill(change, "first1", "second2", "second2");
		assertTrue(toast("Password changed."));
		assertTrue(change.isFinishing());
		assertEquals("second2", pref(change, "password"));
		assertEquals("https", StubServer.lastScheme("/api/users/login"));
		// A change first signs in through the login endpoint and then calls the password endpoint,
		// both over https.
		assertEquals("https", StubServer.lastScheme("/api/users/" + phone + "/password"));

		// the next signed-in call signs in with the stored password
		ShadowToast.reset();
		// The second round starts from "second2", so its success shows that the stored password
		// was updated and then used to sign in.
		ChangePasswordActivity again = changePassword();
		fill(again, "second2", "third3", "third3");
		assertTrue(toast("Password changed."));
		assertEquals("third3", pref(again, "password"));
	}

	@Test
	public void forgetPasswordChecksAndUnknownPhone() throws Exception {
		ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		// A 7-digit number fails the local check, before any request is made.
		type(forget, R.id.phonenum, "1390001");
		forget.findViewById(R.id.findpassword).performClick();
		assertTrue(toast("Please enter a valid phone number."));
		type(forget, R.id.phonenum, "13900012199");
		forget.findViewById(R.id.findpassword).performClick();
		assertTrue(toast("No account uses this number. Please register.")); // 404
		// On a 404 the screen opens quick registration with the number filled in and finishes
		// itself.
		Intent next = Shadows.shadowOf(forget).getNextStartedActivity();
		assertEquals(QuickRegActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(forget.isFinishing());
		assertEquals("13900012199", text(Robolectric.buildActivity(QuickRegActivity.class, next).setup().get(), R.id.phonenum));
	}

	@Test
	public void resetPasswordChecksAndCodeErrors() throws Exception {
		String phone = "13900012103";
		newUser(phone, "Resetter", "oldpass");
		ResetPasswordActivity reset = forgot(phone);
		String code = StubServer.lastSmsCode(phone);
		// Picks a code that differs from the real one: "000000", unless that is the real code,
		// then "000001".
		String wrong = code.equals("000000") ? "000001" : "000000";
		String[][] cases = {
				{ "12", "newpass", "newpass", "The code is wrong." },
				{ code, "", "newpass", "Please enter the new password twice." },
				{ code, "newpass", "newpas", "The two passwords do not match." },
				{ wrong, "newpass", "newpass", "The code is wrong." }, // 404
				{ code, "newpass", "newpass", "The code has expired." } }; // 410
		for (String[] c : cases) {
			ShadowToast.reset();
			// The code is expired only before the last case, so the earlier cases still see a live
			// code.
			if (c[3].contains("expired"))
				StubServer.expireSmsCode(phone);
			type(reset, R.id.vcode, c[0]);
			type(reset, R.id.pwd1, c[1]);
			type(reset, R.id.pwd2, c[2]);
			reset.findViewById(R.id.confirm).performClick();
			assertTrue(c[3], toast(c[3]));
		}
		// No case succeeded, so no password was stored and no screen was started.
		assertNull(pref(reset, "password"));
		assertNull(Shadows.shadowOf(reset).getNextStartedActivity());
	}

	@Test
	public void changePasswordChecksAndStatusCodes() throws Exception {
		String phone = "13900012104";
		newUser(phone, "Keeper", "keep1");
		Utils.saveProfile(RuntimeEnvironment.getApplication(), phone, "Keeper", "keep1");
		ChangePasswordActivity change = changePassword();
		String[][] cases = {
				{ "keep1", "", "new1", "Please fill in all password fields." },
				{ "keep1", "new1", "new2", "The two new passwords do not match." },
				{ "wrong", "new1", "new1", "the original password is wrong" } }; // 400 with the server's message
		for (String[] c : cases) {
			ShadowToast.reset();
			fill(change, c[0], c[1], c[2]);
			assertTrue(c[3], toast(c[3]));
		}
		// 403: the stored password no longer signs in
		Utils.saveProfile(RuntimeEnvironment.getApplication(), phone, "Keeper", "stale");
		fill(change, "keep1", "new1", "new1");
		assertTrue(toast("The old password is wrong."));
		assertEquals("stale", pref(change, "password"));
	}
}
