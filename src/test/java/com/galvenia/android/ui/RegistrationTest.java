/*
 * Drives registration across screens. QuickRegActivity sends the number and nickname, and
 * CheckVcodeActivity checks the SMS code that StubServer records. ActivateActivity sets the
 * password and saves the profile, and UploadAvatarActivity picks, crops and uploads a picture
 * before opening MainActivity. Each next screen is built from the intent the previous one started,
 * so state passes only through those intents, the preferences read by pref, and StubServer's
 * records. pickAndCrop and crop are package-level so that SettingsTest can reuse them for its
 * avatar row.
 */
package com.galvenia.android.ui;

import static com.galvenia.android.ui.LoginTest.open;
import static com.galvenia.android.ui.LoginTest.pref;
import static com.galvenia.android.ui.LoginTest.toast;
import static com.galvenia.android.ui.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvenia.android.AppTest;
import com.galvenia.android.R;
import com.galvenia.android.cropimage.CropImage;
import com.galvenia.android.cropimage.ImagePickupActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Screen;
import stubserver.StubServer;

/** Registration from the login screen, the EULA page, and the registration screens' rules. */
public class RegistrationTest extends AppTest {

	/**
	 * A view with this id that is not a TextView fails with ClassCastException.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Picks a 400x300 picture from the gallery in the screen's picker dialog and saves it in CropImage. */
	static void pickAndCrop(ImagePickupActivity screen) throws Exception {
		// Item 0 of the latest dialog is the gallery entry; if the items come in another order,
		// the chooser check below fails.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Only an activity started for a result can be answered with receiveResult, so the picker
		// must use startActivityForResult.
		IntentForResult chooser = Shadows.shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		// The Uri only has to match the one registered with the content resolver shadow below.
		Uri picture = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 400x300 bitmap is encoded as lossless PNG in memory. The supplier returns a fresh
		// stream over these bytes on each open, so the screen can read the picture more than once.
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png.toByteArray()));
		// The chooser is answered as a gallery would answer it, with the picture's Uri as the
		// result data, which must make the screen start CropImage.
		Shadows.shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picture));
		crop(screen);
	}

	/** Saves the picture in the CropImage screen that the picker screen started, and hands the result back. */
	static void crop(ImagePickupActivity screen) {
		IntentForResult crop = Shadows.shadowOf(screen).getNextStartedActivityForResult();
		// The very next activity started for a result must be CropImage, so any other activity
		// started in between fails here.
		assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
		// CropImage is built from the picker's own intent, so it gets whatever extras the picker
		// put there.
		CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
		cropImage.findViewById(R.id.cropimage_save).performClick();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(cropImage).getResultCode());
		// The picker gets RESULT_OK with no data intent, so it has to find the cropped picture by
		// itself rather than in the result.
		Shadows.shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, null);
	}

	@Test
	public void registrationWithSmsCodeActivationAndAvatar() throws Exception {
		// This number is not yet registered, unlike 13800000000, which gets the 409 phone conflict
		// in another test.
		String phone = "13900012001";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		QuickRegActivity reg = open(login, R.id.quickreg, QuickRegActivity.class);
		type(reg, R.id.phonenum, phone);
		// The & and + must survive the request encoding; the nickname is read back unchanged from
		// the preferences and from the server below.
		type(reg, R.id.nickname, "R&B Fan+1");
		// Clicking the agreement text alone must tick the box.
		reg.findViewById(R.id.txtAgree).performClick();
		assertTrue(((CheckBox) reg.findViewById(R.id.agree_check)).isChecked());
		reg.findViewById(R.id.quickreg).performClick();
		assertTrue(toast("A code has been sent to your phone."));
		// lastScheme gives the scheme of the last request to that path, so this shows registration
		// went over https.
		assertEquals("https", StubServer.lastScheme("/api/users/register"));

		// the SMS code screen counts down 30 s before the code can be sent again
		Intent next = Screen.next(reg, 5000);
		CheckVcodeActivity check = Robolectric.buildActivity(CheckVcodeActivity.class, next).setup().get();
		// The countdown starts at 30s. The click while it counts must not resend, which the
		// unchanged stored code below proves.
		assertEquals("30s", text(check, R.id.countdown));
		String first = StubServer.lastSmsCode(phone);
		check.findViewById(R.id.countdown).performClick(); // not yet
		// The wait of 40000 ms is longer than the 30 s countdown, so the label has time to switch.
		assertTrue(until(() -> text(check, R.id.countdown).equals("Resend code"), 40000));
		assertEquals(first, StubServer.lastSmsCode(phone));
		check.findViewById(R.id.countdown).performClick();
		assertTrue(toast("A new code has been sent."));
		// A resend must store a new code, not send the old one again.
		assertFalse(first.equals(StubServer.lastSmsCode(phone)));
		assertEquals("https", StubServer.lastScheme("/api/users/register"));
		type(check, R.id.vcode, StubServer.lastSmsCode(phone));
		check.findViewById(R.id.confirm).performClick();

		// Confirming a correct code must lead to the activation screen within 10000 ms.
		ActivateActivity activate = Robolectric.buildActivity(ActivateActivity.class, Screen.next(check, 10000)).setup().get();
		type(activate, R.id.pwd1, "secret1");
		type(activate, R.id.pwd2, "secret1");
		activate.findViewById(R.id.activate).performClick();
		next = Screen.next(activate, 10000);
		assertEquals(UploadAvatarActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("https", StubServer.lastScheme("/api/users/" + phone + "/check-vcode"));
		assertEquals("https", StubServer.lastScheme("/api/users/activate"));
		// Activation saves number, nickname and password in preferences. Element 1 of http's
		// result is parsed as the JSON of the server's user record.
		assertEquals(phone, pref(activate, "phonenumber"));
		assertEquals("R&B Fan+1", pref(activate, "name"));
		assertEquals("secret1", pref(activate, "password"));
		assertEquals("R&B Fan+1", new JSONObject(http("GET", "/api/users/" + phone, null, null, null)[1]).getString("name"));

		// the avatar: picked, cropped, uploaded and set in the profile
		UploadAvatarActivity avatar = Robolectric.buildActivity(UploadAvatarActivity.class, next).setup().get();
		avatar.findViewById(R.id.img).performClick();
		pickAndCrop(avatar);
		assertNotNull(((ImageView) avatar.findViewById(R.id.img)).getDrawable());
		avatar.findViewById(R.id.confirm).performClick();
		// Confirm starts MainActivity directly, not for a result, with update_locally true, and
		// the avatar screen finishes.
		next = Shadows.shadowOf(avatar).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("update_locally", false));
		assertTrue(avatar.isFinishing());
		assertTrue(toast("Profile updated."));
		assertEquals("https", StubServer.lastScheme("/api/img/upload"));
		assertEquals("https", StubServer.lastScheme("/api/users/login"));
		// The saved location must name an uploaded image, not the picked content Uri.
		assertTrue(pref(avatar, "location").startsWith("http://www.radio.example/img/upload-"));
	}

	@Test
	public void eulaPageFromRegistration() throws Exception {
		QuickRegActivity reg = Robolectric.buildActivity(QuickRegActivity.class).setup().get();
		EulaActivity eula = open(reg, R.id.eula, EulaActivity.class);
		// The EULA web view must load this fixed page, and the header's finish button closes the
		// screen.
		assertEquals("http://www.radio.example/eula.html",
				Shadows.shadowOf((android.webkit.WebView) eula.findViewById(R.id.eulaView)).getLastLoadedUrl());
		eula.findViewById(R.id.header_finish).performClick();
		assertTrue(eula.isFinishing());
	}

	@Test
	public void quickRegistrationChecksAndConflicts() throws Exception {
		QuickRegActivity reg = Robolectric.buildActivity(QuickRegActivity.class).setup().get();
		// Each row gives the number, the nickname and the expected toast. The first two rows show
		// that empty fields are reported before the missing agreement. The agreement is ticked
		// only for the last row, so the third row fails on the agreement alone, and the box stays
		// ticked for the phone conflict below.
		String[][] cases = {
				{ "", "Someone", "Please enter your phone number and a nickname." },
				{ "13900012002", "", "Please enter your phone number and a nickname." },
				{ "13900012002", "Someone", "Please agree to the terms of use." },
				{ "13900012002", "Tester", "The nickname 'Tester' is already taken." } }; // 409 on the nickname
		for (String[] c : cases) {
			// Resetting first means a toast left by the previous row cannot satisfy this row's
			// check.
			ShadowToast.reset();
			type(reg, R.id.phonenum, c[0]);
			type(reg, R.id.nickname, c[1]);
			if (c[2].startsWith("The nickname"))
				reg.findViewById(R.id.txtAgree).performClick();
			reg.findViewById(R.id.quickreg).performClick();
			assertTrue(c[2], toast(c[2]));
		}
		// None of the rejected attempts, including the nickname conflict, may have sent a code to
		// that number.
		assertNull(StubServer.lastSmsCode("13900012002"));
		// 409 on the phone: on to the login screen with the number
		type(reg, R.id.phonenum, "13800000000");
		type(reg, R.id.nickname, "Someone");
		reg.findViewById(R.id.quickreg).performClick();
		assertTrue(toast("This phone number is already registered. Please log in."));
		// On the phone conflict the screen opens LoginActivity and finishes, and the login screen
		// built from that intent shows the number already filled in.
		Intent next = Shadows.shadowOf(reg).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(reg.isFinishing());
		assertEquals("13800000000", text(Robolectric.buildActivity(LoginActivity.class, next).setup().get(), R.id.phonenum));
	}

	@Test
	public void smsCodeAndActivationChecksAndCodes() throws Exception {
		String phone = "13900012003";
		QuickRegActivity reg = Robolectric.buildActivity(QuickRegActivity.class).setup().get();
		type(reg, R.id.phonenum, phone);
		type(reg, R.id.nickname, "Latecomer");
		reg.findViewById(R.id.txtAgree).performClick();
		reg.findViewById(R.id.quickreg).performClick();
		CheckVcodeActivity check = Robolectric.buildActivity(CheckVcodeActivity.class, Screen.next(reg, 10000)).setup().get();
		String code = StubServer.lastSmsCode(phone);
		// Picks a well-formed six-digit code that surely differs from the real one: if the real
		// code is 000000, 000001 is used instead.
		String wrong = code.equals("000000") ? "000001" : "000000";
		// A too-short code and a well-formed wrong code must give different messages.
		String[][] cases = { { "12", "Please enter a valid code." }, { wrong, "The code is wrong." } };
		for (String[] c : cases) {
			ShadowToast.reset();
			type(check, R.id.vcode, c[0]);
			check.findViewById(R.id.confirm).performClick();
			assertTrue(c[1], toast(c[1]));
		}
		// Neither failed code may move on to another screen.
		assertNull(Shadows.shadowOf(check).getNextStartedActivity());

		// the activation screen as the code screen opens it, with a wrong code, then with the expired one
		Intent intent = new Intent(check, ActivateActivity.class).putExtra("phonenumber", phone).putExtra("name", "Latecomer")
				.putExtra("vcode", wrong);
		// The screen is built directly with the extras the code screen passes, but with the wrong
		// code, so the server's 417 reply can be reached.
		ActivateActivity activate = Robolectric.buildActivity(ActivateActivity.class, intent).setup().get();
		// The first two rows fail on the form alone. The third has matching passwords and ends in
		// the reply for the wrong code.
		String[][] passwords = { { "", "secret1", "Please enter the password twice." },
				{ "secret1", "secret2", "The two passwords do not match." },
				{ "secret1", "secret1", "The code is not valid." } }; // 417
		for (String[] c : passwords) {
			ShadowToast.reset();
			type(activate, R.id.pwd1, c[0]);
			type(activate, R.id.pwd2, c[1]);
			activate.findViewById(R.id.activate).performClick();
			assertTrue(c[2], toast(c[2]));
		}
		// Once the code has expired, the correct code gets 410 on both screens, but the code
		// screen reports it as wrong and the activation screen as expired.
		StubServer.expireSmsCode(phone);
		type(check, R.id.vcode, code);
		check.findViewById(R.id.confirm).performClick();
		assertTrue(toast("The code is wrong.")); // 410
		// This changes the extra on the live activity's intent, so it only takes effect if the
		// code is read from the intent at click time.
		activate.getIntent().putExtra("vcode", code);
		activate.findViewById(R.id.activate).performClick();
		assertTrue(toast("The code has expired.")); // 410
		// A failed activation must not save the profile or open another screen.
		assertNull(pref(activate, "phonenumber"));
		assertNull(Shadows.shadowOf(activate).getNextStartedActivity());
	}

	@Test
	public void avatarStepConfirmWaitsForAPictureAndSkipGoesToMain() throws Exception {
		UploadAvatarActivity avatar = Robolectric.buildActivity(UploadAvatarActivity.class).setup().get();
		// With no picture, confirm must neither start a screen nor finish.
		avatar.findViewById(R.id.confirm).performClick();
		assertNull(Shadows.shadowOf(avatar).getNextStartedActivity());
		assertFalse(avatar.isFinishing());
		avatar.findViewById(R.id.skip).performClick();
		Intent next = Shadows.shadowOf(avatar).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The default of true means this passes only if skip puts update_locally in the intent,
		// set to false.
		assertFalse(next.getBooleanExtra("update_locally", true));
		assertTrue(avatar.isFinishing());
	}
}
