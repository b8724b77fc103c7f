/*
 * Exercises SettingsActivity. Its rows depend on whether a profile is saved, and each row opens
 * its own screen. The avatar row goes through RegistrationTest's picker and crop helpers, both
 * from the gallery and from the camera. FeedbackActivity checks and sends text. rows reads the
 * adapter's texts, row clicks a position and returns the started intent, and build checks that
 * intent's target before creating the activity.
 */
package com.galvenia.android.ui;

import static com.galvenia.android.ui.LoginTest.pref;
import static com.galvenia.android.ui.LoginTest.toast;
import static com.galvenia.android.ui.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvenia.android.AppTest;
import com.galvenia.android.R;
import com.galvenia.android.util.Constants;
import com.galvenia.android.util.Utils;

import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings from the left menu, and feedback. */
public class SettingsTest extends AppTest {

	/** The rows' main texts. */
	private static String rows(ListView list) {
		StringBuilder rows = new StringBuilder();
		// Each maintext is followed by '|', so rows A, B and C give "A|B|C|", and an empty list
		// gives "".
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.append(((TextifiedListAdapter.TextifiedDataHolder) list.getAdapter().getItem(i)).maintext).append('|');
		return rows.toString();
	}

	/** Clicks the settings row and returns the intent it starts. */
	private static Intent row(SettingsActivity settings, int position) {
		((ListView) settings.findViewById(R.id.list)).performItemClick(null, position, position);
		// Robolectric returns null when the click started nothing, which build would then fail on.
		return Shadows.shadowOf(settings).getNextStartedActivity();
	}

	private static <T extends Activity> T build(Class<T> type, Intent intent) {
		// Checking the target first gives a clear failure instead of a NullPointerException or the
		// wrong screen later.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void settingsFromLeftMenuListAboutAndFeedbackBySignInState() throws Exception {
		stream(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ListView) main.findViewById(R.id.list)).performItemClick(null, 0, 0);
		Intent intent = Shadows.shadowOf(main).getNextStartedActivity();

		SettingsActivity settings = build(SettingsActivity.class, intent);
		// Signed out there are three rows, so Feedback is row 0 and About is row 2.
		assertEquals("Feedback|Check for updates|About|", rows((ListView) settings.findViewById(R.id.list)));
		build(FeedbackActivity.class, row(settings, 0));
		AboutActivity about = build(AboutActivity.class, row(settings, 2));
		// The About screen fills its version string with "1", the same build number the update row
		// shows in UpgradeTest.
		assertEquals(String.format(about.getString(R.string.about_activity_version), "1"),
				((TextView) about.findViewById(R.id.about_version)).getText().toString());

		// Saving a profile puts two rows in front, which moves Feedback to row 2 and About to row
		// 4. A fresh screen is built from the same intent to read the signed-in rows.
		Utils.saveProfile(settings, "13800000000", "Tester", "123456");
		SettingsActivity signedIn = build(SettingsActivity.class, intent);
		assertEquals("Change avatar|Change password|Feedback|Check for updates|About|",
				rows((ListView) signedIn.findViewById(R.id.list)));
		build(FeedbackActivity.class, row(signedIn, 2));
		build(AboutActivity.class, row(signedIn, 4));
	}

	/** A new user signed in, in Settings with the "Change avatar" row's picker dialog open. */
	private static SettingsActivity avatarPicker(String phone, String name) throws Exception {
		// The user is registered through AppTest's newUser, then signed in locally with the same
		// password, so row 0 is Change avatar and clicking it opens the picker dialog.
		newUser(phone, name, "paint1");
		Utils.saveProfile(RuntimeEnvironment.getApplication(), phone, name, "paint1");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		row(settings, 0);
		return settings;
	}

	@Test
	public void changeAvatarUploadsAndUpdatesTheProfile() throws Exception {
		SettingsActivity settings = avatarPicker("13900012201", "Painter");
		RegistrationTest.pickAndCrop(settings);
		assertTrue(toast("Profile updated."));
		// the row shows the cropped 204x204 picture
		ListView list = (ListView) settings.findViewById(R.id.list);
		// Row 0's small image is checked for up to 10000 ms until it holds the 204-wide cropped
		// bitmap.
		assertTrue(until(() -> ((BitmapDrawable) ((ImageView) list.getChildAt(0).findViewById(R.id.minorimg)).getDrawable())
				.getBitmap().getWidth() == 204, 10000));
		assertTrue(pref(settings, "location").startsWith("http://www.radio.example/img/upload-"));
		// Leaving Settings after a change opens MainActivity with update_locally true.
		settings.findViewById(R.id.header_finish).performClick();
		Intent next = Shadows.shadowOf(settings).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("update_locally", false));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void changeAvatarByTakingAPhoto() throws Exception {
		SettingsActivity settings = avatarPicker("13900012202", "Snapper");
		// Item 1 of the picker dialog is the camera entry.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// the camera app writes its picture through the Uri it is handed
		IntentForResult camera = Shadows.shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The photo is one solid colour, so any pixel of the crop must carry it. (102, 102) is the
		// centre of the 204x204 result.
		Bitmap photo = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(200, 40, 90));
		try (OutputStream out = settings.getContentResolver()
				.openOutputStream((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The result has no data, as from a camera app, so the screen must read the picture back
		// from the Uri it gave out.
		Shadows.shadowOf(settings).receiveResult(camera.intent, Activity.RESULT_OK, null);

		// peek leaves the CropImage intent in place so crop can take it. Its data must be the
		// captured file.
		assertTrue(Shadows.shadowOf(settings).peekNextStartedActivityForResult().intent.getData().getPath()
				.endsWith("/galvenia/avatar/capture_avatar.png"));
		RegistrationTest.crop(settings);
		assertTrue(toast("Profile updated."));
		assertEquals(Color.rgb(200, 40, 90), BitmapFactory.decodeFile(Constants.CROP_IMG_PATH).getPixel(102, 102));
		assertTrue(pref(settings, "location").startsWith("http://www.radio.example/img/upload-"));
	}

	@Test
	public void feedbackSent() throws Exception {
		// No profile is saved here, so row 0 is Feedback.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		FeedbackActivity feedback = build(FeedbackActivity.class, row(settings, 0));
		feedback.findViewById(R.id.confirm).performClick();
		// An empty text is refused; resetting afterwards makes the next check see only the new
		// toast.
		assertTrue(toast("Please write your feedback."));
		ShadowToast.reset();
		// The text holds & and %, which must survive the request encoding.
		type(feedback, R.id.feedback, "Love the morning show & its 100% live music");
		feedback.findViewById(R.id.confirm).performClick();
		assertTrue(toast("Thank you for your feedback."));
		assertTrue(feedback.isFinishing());
	}
}
