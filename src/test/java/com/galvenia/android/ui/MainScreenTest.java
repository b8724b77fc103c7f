/*
 * Exercises the main screen of the radio build: the live programme header and its minute refresh,
 * play and pause, the programme list panel, the banner carousel and its download cache, the left
 * menu, the account footer, the first-run wizard and the back-key dialog. Before each test,
 * Choreographer frames are paused and the stream is started, so animations advance only when the
 * main looper clock is moved with idle. The last tests call MenuListDataHolder.JsonToMenuList and
 * Banner.compareList directly on JSON built by the program and banners helpers. This pins the
 * ordering, current-programme and caching rules that the screen tests observe through the UI.
 */
package com.galvenia.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvenia.android.AppTest;
import com.galvenia.android.R;
import com.galvenia.android.player.vlc;
import com.galvenia.android.slideimage.Banner;
import com.galvenia.android.ui.MenuListAdapter.MenuListDataHolder;
import com.galvenia.android.ui.scaleanimation.Constant;
import com.galvenia.android.util.Constants;
import com.galvenia.android.util.SharedPreferencesHelper;
import com.galvenia.android.util.Utils;
import com.galvenia.android.widget.LeftRightSliderLayout;

import java.io.File;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowProcess;

import stubserver.Screen;
import stubserver.StubServer;

/** The radio version's main screen, and the programme and banner rules it rests on. */
public class MainScreenTest extends AppTest {

	/**
	 * Base URL expected in the host avatar, banner and detail-page URLs that these tests build and
	 * compare.
	 */
	private static final String API = "http://www.radio.example";

	/**
	 * The splash starts the stream before the main screen opens. Frames run only as the clock goes on: until the
	 * stream plays, the loading balls swing for good.
	 */
	@Before
	public void startAsTheSplashDoes() throws InterruptedException {
		ShadowChoreographer.setPaused(true);
		stream(true);
	}

	private static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The main screen once its programme header has loaded. */
	private static MainActivity loaded() throws InterruptedException {
		// at 00:00 no programme is current (the start minute does not count): the header stays empty
		while (LocalTime.now().getHour() == 0 && LocalTime.now().getMinute() == 0)
			Thread.sleep(1000);
		// The header gets text only once the day's list has loaded and a current programme was
		// found, so callers can read txtSubject right away.
		MainActivity main = main();
		assertTrue(until(() -> text(main, R.id.txtSubject).length() > 0, 10000));
		return main;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/**
	 * Compares drawables by the resource id the shadow recorded, not by pixels.
	 */
	private static int resource(View v) {
		return Shadows.shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/**
	 * Moves the main looper's clock, firing delayed posts such as the minute refresh and the
	 * carousel step; Thread.sleep would not advance them.
	 */
	private static void idle(long millis) {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Asks the player instance built on the application context, the one the screen's buttons
	 * control.
	 */
	private static boolean playing() {
		return vlc.getVLCInstance(RuntimeEnvironment.getApplication()).isPlaying();
	}

	@Test
	public void liveHeaderShowsTheCurrentProgrammeOnceTheStreamPlaysAndRefreshesEveryMinute() throws Exception {
		// Stops the stream first, so the header can be seen filled while the screen is still in
		// its loading state.
		stream(false);
		MainActivity main = loaded();
		// the list has loaded but the stream does not play yet: still loading
		assertEquals(View.VISIBLE, visibility(main, R.id.txtLoading));
		assertEquals(View.INVISIBLE, visibility(main, R.id.ScaleLayout));

		// Reads the day's list straight from the server, with index 1 of http's result holding the
		// body. It then finds the entry whose name matches the header.
		JSONArray programs = new JSONObject(http("GET", "/api/programs/today", null, null, null)[1]).getJSONArray("programs");
		JSONObject current = null;
		for (int i = 0; i < programs.length(); i++)
			if (programs.getJSONObject(i).getString("name").equals(text(main, R.id.txtSubject)))
				current = programs.getJSONObject(i);
		// current stays null when no name matched, and this line then fails with an exception
		// instead of an assertion message.
		assertEquals(current.getString("start_time"), text(main, R.id.txtStartTime));
		assertEquals(current.getString("end_time"), text(main, R.id.txtEndTime));
		// Times are compared as HHMM integers. At 09:30, now is 930, and a 09:00-12:00 entry gives
		// 900 <= 930 <= 1200. An end of "24:00" becomes 2400, above any clock value.
		int now = LocalTime.now().getHour() * 100 + LocalTime.now().getMinute();
		assertTrue(Integer.parseInt(current.getString("start_time").replace(":", "")) <= now
				&& now <= Integer.parseInt(current.getString("end_time").replace(":", "")));
		// The topic field decides both the sliding text and the chat-room icon. A null topic gives
		// the default subject string and the disabled icon.
		if (current.isNull("topic")) {
			assertEquals(main.getString(R.string.play_window_sliding_subject), text(main, R.id.txtSlidingSubject));
			assertEquals(R.drawable.chatroom_disabled, resource(main.findViewById(R.id.imgChatRoom)));
		} else {
			// The topic name is followed by four spaces. Each host name ends in ";", so two hosts
			// A and B give "A;B;".
			assertEquals(current.getJSONObject("topic").getString("name") + "    ", text(main, R.id.txtSlidingSubject));
			String hosts = "";
			for (int i = 0; i < current.getJSONArray("hosts").length(); i++)
				hosts += current.getJSONArray("hosts").getJSONObject(i).getString("name") + ";";
			assertEquals(hosts, text(main, R.id.txtSlidingHostness));
			assertEquals(R.drawable.chatroom_enabled, resource(main.findViewById(R.id.imgChatRoom)));
		}

		// Playing the stream is what ends loading: the loading text and balls go, and the times
		// and the scale layout show with an animation attached.
		stream(true);
		assertTrue(until(() -> visibility(main, R.id.txtLoading) == View.GONE, 5000));
		assertEquals(View.GONE, visibility(main, R.id.layoutBall));
		assertEquals(View.VISIBLE, visibility(main, R.id.txtStartTime));
		assertEquals(View.VISIBLE, visibility(main, R.id.ScaleLayout));
		assertNotNull(main.findViewById(R.id.ScaleLayout).getAnimation());

		// the minute's refresh fetches the list again and rewrites the header
		((TextView) main.findViewById(R.id.txtSubject)).setText("");
		// One minute of looper time is enough to fire the refresh.
		idle(60000);
		assertTrue(until(() -> text(main, R.id.txtSubject).length() > 0, 5000));

		// a closed screen is refreshed no more
		ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(until(() -> text(closed.get(), R.id.txtSubject).length() > 0, 10000));
		// After destroy the refresh must no longer write, so the wait below is expected to time
		// out and return false.
		closed.pause().stop().destroy();
		((TextView) closed.get().findViewById(R.id.txtSubject)).setText("");
		idle(60000);
		assertFalse(until(() -> text(closed.get(), R.id.txtSubject).length() > 0, 5000));
	}

	@Test
	public void playAndPauseButtonsStopAndRestartTheStream() throws Exception {
		MainActivity main = main();
		// pause does nothing while the stream does not play (stopped by a call, say)
		stream(false);
		main.findViewById(R.id.btn_pause).performClick();
		// After 300 ms the buttons must not have swapped, because a pause while nothing plays is
		// ignored.
		Screen.run(300);
		assertEquals(View.VISIBLE, visibility(main, R.id.btn_pause));
		assertEquals(View.GONE, visibility(main, R.id.btn_play));

		stream(true);
		main.findViewById(R.id.btn_pause).performClick();
		// Pause stops the player and swaps in the play button; play restarts it and swaps back.
		assertTrue(until(() -> !playing(), 5000));
		assertEquals(View.VISIBLE, visibility(main, R.id.btn_play));
		assertEquals(View.GONE, visibility(main, R.id.btn_pause));

		main.findViewById(R.id.btn_play).performClick();
		assertTrue(until(MainScreenTest::playing, 5000));
		assertEquals(View.GONE, visibility(main, R.id.btn_play));
		assertEquals(View.VISIBLE, visibility(main, R.id.btn_pause));
	}

	@Test
	public void programmeListPanelOpensClosesAndOpensChatRooms() throws Exception {
		MainActivity main = loaded();
		AutoScrollViewPager banners = (AutoScrollViewPager) main.findViewById(R.id.image_slide_page);
		// Waits for three banners first, so the carousel is running before the panel opens; the
		// test later checks that it resumes.
		assertTrue(until(() -> banners.getAdapter().getCount() == 3, 10000));
		ViewGroup player = (ViewGroup) main.findViewById(R.id.layoutPlayer);
		main.findViewById(R.id.imgMenuTitle).performClick();
		// The list is looked up inside the player layout, where opening the panel puts it.
		ListView list = (ListView) player.findViewById(R.id.ListView01);
		String[] times = { "00:00-06:00", "06:00-09:00", "09:00-12:00", "12:00-13:00", "13:00-17:00", "17:00-19:00",
				"19:00-22:00", "22:00-24:00" };
		assertEquals(times.length, list.getAdapter().getCount());
		MenuListDataHolder current = null;
		for (int i = 0; i < times.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			MenuListDataHolder item = (MenuListDataHolder) list.getAdapter().getItem(i);
			// Row rules of the stub's day: rows 0 and 6 are reruns, and row 3 has no topic and
			// hides its entry arrow. on marks the row whose name is in the header.
			boolean rerun = i == 0 || i == 6, noon = i == 3, on = item.name.equals(text(main, R.id.txtSubject));
			// Keeps the on-air row for the chat-room button check at the end; it stays null if no
			// row matched.
			current = on ? item : current;
			assertEquals(times[i], ((TextView) row.findViewById(R.id.itemStartEndTime)).getText().toString());
			assertEquals(rerun ? "Rerun" : "Live", ((TextView) row.findViewById(R.id.itemProgramType)).getText().toString());
			assertEquals(noon, ((TextView) row.findViewById(R.id.itemTopic)).getText().length() == 0);
			assertEquals(noon ? View.INVISIBLE : View.VISIBLE, row.findViewById(R.id.itemImgEntry).getVisibility());
			// the programme on air is marked in its live/rerun colour
			int color = ((ColorDrawable) row.findViewById(R.id.layoutBackground).getBackground()).getColor();
			// Only the on-air row is coloured, with the rerun colour or the live colour; all other
			// rows are transparent.
			assertEquals(!on ? Color.TRANSPARENT : Color.parseColor(rerun ? "#E3F2FD" : "#FFE0B2"), color);
		}
		assertEquals("Topic: Songs for the night",
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.itemTopic)).getText().toString());

		main.findViewById(R.id.imgMenuTitle).performClick();
		// The panel is the view with id Constant.KEY_LAYOUT_ID. A second click removes it, and the
		// wait allows the removal to finish after the click returns.
		assertTrue(until(() -> player.findViewById(Constant.KEY_LAYOUT_ID) == null, 5000));

		// a programme with a topic opens its chat room and closes the panel
		main.findViewById(R.id.imgMenuTitle).performClick();
		ListView reopened = (ListView) player.findViewById(R.id.ListView01);
		// Row 0 has a topic, so the chat intent's extras come from its topic and programme, and
		// its end time "06:00" matches its range "00:00-06:00".
		reopened.performItemClick(reopened.getAdapter().getView(0, null, reopened), 0, 0);
		Intent chat = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("night-music", chat.getStringExtra("topic_token"));
		assertEquals("Night Music", chat.getStringExtra("name"));
		assertEquals("Songs for the night", chat.getStringExtra("topic"));
		assertEquals("06:00", chat.getStringExtra("end_time"));
		assertTrue(until(() -> player.findViewById(Constant.KEY_LAYOUT_ID) == null, 5000));
		// the banners, stopped while the panel was open, move on again
		int shown = banners.getCurrentItem();
		idle(4000);
		// With three banners the index wraps: if page 2 was shown, (2 + 1) % 3 gives 0. Four
		// seconds of looper time give one step.
		assertEquals((shown + 1) % 3, banners.getCurrentItem());

		// the chat-room button opens the room of the programme on air, if it has a topic
		main.findViewById(R.id.imgChatRoom).performClick();
		Intent room = Shadows.shadowOf(main).getNextStartedActivity();
		// The on-air programme may have no token. Then no activity starts, room is null and the
		// expected value is null too.
		assertEquals(current.hasToken ? current.topic_token : null, room == null ? null : room.getStringExtra("topic_token"));
		if (room != null)
			assertEquals(current.hostess, room.getStringExtra("host"));
	}

	@Test
	public void bannerCarouselDownloadsBannersScrollsWithDotsAndOpensDetailPages() throws Exception {
		String[] names = { "banner-spring.png", "banner-concert.png", "banner-quiz.png" };
		// Deleting the cached files forces fresh downloads, so the saved image sizes below come
		// from this run.
		for (String name : names)
			new File(String.format(Constants.BANNER_IMAGE_PATH, name)).delete();
		MainActivity main = main();
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.layout_circle_images);
		AutoScrollViewPager pager = (AutoScrollViewPager) main.findViewById(R.id.image_slide_page);
		// The image of a page is child 1 of the page group. The wait ends when there are three
		// pages and the first image has a drawable.
		assertTrue(until(() -> pager.getAdapter().getCount() == 3 && pager.getChildCount() > 0
				&& ((ImageView) ((ViewGroup) pager.getChildAt(0)).getChildAt(1)).getDrawable() != null, 10000));
		for (String name : names)
			assertEquals(140, BitmapFactory.decodeFile(String.format(Constants.BANNER_IMAGE_PATH, name)).getHeight());
		ImageView page = (ImageView) ((ViewGroup) pager.getChildAt(0)).getChildAt(1);
		assertEquals(320, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
		// The banner list is stored under ACTIVITIES_JSON; Banner.compareList later compares a new
		// reply against such a list.
		assertTrue(SharedPreferencesHelper.getString(main, Constants.ACTIVITIES_JSON, "").contains("banner-quiz"));
		assertEquals(3, dots.getChildCount());
		// Dot i is child 0 of the i-th group in layout_circle_images, and the first dot starts
		// selected.
		assertEquals(R.drawable.dot_selected, resource(((ViewGroup) dots.getChildAt(0)).getChildAt(0)));

		// the carousel moves on by itself and its dot follows
		idle(4000);
		// One step of four seconds moves the pager to page 1 and the selection to dot 1.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.drawable.dot_selected, resource(((ViewGroup) dots.getChildAt(1)).getChildAt(0)));
		assertEquals(R.drawable.dot_none, resource(((ViewGroup) dots.getChildAt(0)).getChildAt(0)));

		// a tap on the banner shown opens its detail page
		page.performClick();
		Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(ActivateDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The detail screen is built from the started intent, and its title and loaded URL
		// "activities/102.html" come from the shown banner.
		Activity detail = Robolectric.buildActivity(ActivateDetailActivity.class, intent).setup().get();
		assertEquals("Open-air concert", text(detail, R.id.activate_detail_title));
		assertEquals(API + "/activities/102.html",
				Shadows.shadowOf((WebView) detail.findViewById(R.id.activate_detail_web)).getLastLoadedUrl());

		// the quiz has no detail page: a tap on its banner does nothing
		idle(4000);
		assertEquals(2, pager.getCurrentItem());
		page.performClick();
		assertNull(Shadows.shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void bannerCutOffMidDownloadLeavesNoHalfFile() throws Exception {
		String[] names = { "banner-spring.png", "banner-concert.png", "banner-quiz.png" };
		for (String name : names)
			new File(String.format(Constants.BANNER_IMAGE_PATH, name)).delete();
		// the banners download one after another and show when all are done; the network drops during the last
		StubServer.cutNextDownload("banner-quiz.png");
		MainActivity main = main();
		AutoScrollViewPager pager = (AutoScrollViewPager) main.findViewById(R.id.image_slide_page);
		assertTrue(until(() -> pager.getAdapter().getCount() == 3 && pager.getChildCount() > 0
				&& ((ImageView) ((ViewGroup) pager.getChildAt(0)).getChildAt(1)).getDrawable() != null, 10000));
		// no half image is kept, which the next start would take for the cached banner
		assertFalse(new File(String.format(Constants.BANNER_IMAGE_PATH, "banner-quiz.png")).exists());
	}

	@Test
	public void leftMenuOpensClosesAndOffersSettingsAndTheHotline() throws Exception {
		MainActivity main = main();
		LeftRightSliderLayout slider = (LeftRightSliderLayout) main.findViewById(R.id.main_slider_layout);
		// The slider starts at scroll 260, and the header button toggles it between 260 and 0;
		// each toggle is awaited because it scrolls over time.
		Screen.run(100);
		assertEquals(260, slider.getScrollX());
		main.findViewById(R.id.header_back).performClick();
		assertTrue(until(() -> slider.getScrollX() == 0, 3000));
		main.findViewById(R.id.header_back).performClick();
		assertTrue(until(() -> slider.getScrollX() == 260, 3000));

		main.findViewById(R.id.header_back).performClick();
		ListView menu = (ListView) main.findViewById(R.id.list);
		assertEquals("Settings", ((TextView) menu.getAdapter().getView(0, null, menu).findViewById(R.id.maintext)).getText());
		// The item click passes a null view, so the menu's handler must work from the position
		// alone.
		menu.performItemClick(null, 0, 0);
		assertEquals(SettingsActivity.class.getName(),
				Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		assertEquals("Hotline", ((TextView) menu.getAdapter().getView(1, null, menu).findViewById(R.id.maintext)).getText());
		menu.performItemClick(null, 1, 1);
		// Choosing the hotline closes the menu before the dialog asks to dial.
		assertTrue(slider.isClose());
		AlertDialog dial = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("555-0100", Shadows.shadowOf(dial).getTitle().toString());
		// The positive button starts ACTION_DIAL with "tel:" followed by the number shown as the
		// dialog title.
		dial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screen.run(100);
		Intent dialer = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dialer.getAction());
		assertEquals("tel:555-0100", dialer.getDataString());
	}

	@Test
	public void accountFooterShowsVisitorOrTheSignedInListenerWithTheServersAvatar() throws Exception {
		// a listener whose avatar the server knows, set up through the service's own API
		String phone = "13970020001";
		// newUser returns a session cookie, which authorises the profile PUT that sets the avatar
		// URL.
		String cookie = newUser(phone, "FooterFan", "654321");
		String avatar = API + "/img/listener.png";
		http("PUT", "/api/users/" + phone + "/profile", "application/json", "{\"avatar_url\":\"" + avatar + "\"}", cookie);
		// With no cropped image on disk, the avatar shown must come from the server URL.
		new File(Constants.CROP_IMG_PATH).delete();

		MainActivity visitor = main();
		assertEquals("Visitor", text(visitor, R.id.userName));
		assertEquals("Log in / Register", text(visitor, R.id.footer));

		// signed in as login and activation store it
		Utils.saveProfile(visitor, phone, "FooterFan", "654321");
		MainActivity main = main();
		assertEquals("FooterFan", text(main, R.id.userName));
		assertEquals("Log out", text(main, R.id.footer));
		// The signed-in screen fetches the profile and stores the avatar URL under
		// AVATAR_LOCATION; the image view then shows a bitmap 86 wide.
		assertTrue(until(() -> avatar.equals(SharedPreferencesHelper.getString(main, Constants.AVATAR_LOCATION, "")), 10000));
		assertEquals(86, ((BitmapDrawable) ((ImageView) main.findViewById(R.id.imgUser)).getDrawable()).getBitmap().getWidth());

		// The footer reads "Log out" here, so a click signs out. The name and footer revert,
		// activation is cleared, the cropped file is deleted and the default user drawable
		// returns.
		main.findViewById(R.id.footer).performClick();
		assertEquals("Visitor", text(main, R.id.userName));
		assertEquals("Log in / Register", text(main, R.id.footer));
		assertFalse(Utils.isActivated(main));
		assertFalse(new File(Constants.CROP_IMG_PATH).exists());
		assertEquals(R.drawable.user,
				Shadows.shadowOf(((ImageView) main.findViewById(R.id.imgUser)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void firstRunWizardIsShownOnce() {
		MainActivity first = main();
		assertEquals(View.VISIBLE, visibility(first, R.id.wizardLayout));
		first.findViewById(R.id.wizardLayout).performClick();
		assertEquals(View.GONE, visibility(first, R.id.wizardLayout));
		// A fresh main screen no longer shows the wizard, so the dismissal persists beyond the
		// instance that showed it.
		assertEquals(View.GONE, visibility(main(), R.id.wizardLayout));
	}

	@Test
	public void backKeyAsksToExitOrKeepRunningInTheBackground() throws Exception {
		MainActivity main = main();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Calls onKeyDown directly with a single back-key press.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit the app?", Shadows.shadowOf(dialog).getTitle().toString());
		assertEquals("Run in background", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// "Run in background" moves the task back and dismisses the dialog.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screen.run(100);
		assertTrue(Shadows.shadowOf(main).isTaskMovedToBack());
		assertFalse(dialog.isShowing());

		// a held key's repeats ask nothing more
		main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent.changeTimeRepeat(back, 0, 1));
		assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit", exit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// "Exit" kills the app's own process, checked through ShadowProcess with this pid.
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screen.run(100);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	// ---- the rules the screen rests on

	private static String program(String name, String start, String end, boolean live, String token, String... hosts)
			throws Exception {
		// Each host gets an avatar URL of the form API/img/<name>.png. A null token makes the
		// topic JSONObject.NULL; otherwise the topic is "About <name>" with that token.
		JSONArray people = new JSONArray();
		for (String h : hosts)
			people.put(new JSONObject().put("name", h).put("avatar_url", API + "/img/" + h + ".png"));
		return new JSONObject().put("name", name).put("start_time", start).put("end_time", end).put("play_at", "FM 96.1")
				.put("is_live", live).put("topic", token == null ? JSONObject.NULL
						: new JSONObject().put("name", "About " + name).put("topic_token", token))
				.put("hosts", people).toString();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void programmesAreSortedByTimesAndTheCurrentOneStartsBeforeNowAndEndsNowOrLater() throws Exception {
		Object[] result;
		String now;
		// Rebuilds the list if the minute changed during the call, so now matches the clock that
		// JsonToMenuList compared against.
		do {
			now = String.format("%02d:%02d", LocalTime.now().getHour(), LocalTime.now().getMinute());
			// ending now: on air; starting now: not yet (its start minute does not count)
			result = MenuListDataHolder.JsonToMenuList("{\"programs\":[" + program("Starts now", now, "99:00", true, "b")
					+ "," + program("Later end", "99:30", "99:45", false, null) + ","
					+ program("Ends now", "-1:00", now, true, "a", "Anna", "Ben") + ","
					+ program("Earlier end", "99:30", "99:40", true, null) + "]}");
		} while (!now.equals(String.format("%02d:%02d", LocalTime.now().getHour(), LocalTime.now().getMinute())));

		// result[0] is the current programme and result[1] the sorted list.
		ArrayList<MenuListDataHolder> list = (ArrayList<MenuListDataHolder>) result[1];
		String order = "";
		for (MenuListDataHolder p : list)
			order += p.name + (p.isPlaying ? "*" : "") + ";";
		// Sorted by start time, then by end time. "-1:00" comes first, then now, then the two
		// 99:30 starts with 99:40 before 99:45. Only "Ends now" is starred as on air.
		assertEquals("Ends now*;Starts now;Earlier end;Later end;", order);
		assertEquals(list.get(0), result[0]);
		// hosts joined with ";" and not carried on; a null topic gives no topic and no token
		assertEquals("Anna;Ben;", list.get(0).hostess);
		// Avatar URLs are joined the same way as names, each followed by ";".
		assertEquals(API + "/img/Anna.png;" + API + "/img/Ben.png;", list.get(0).hostessurl);
		// "Starts now" has no hosts and gets an empty string, not the hosts of the entry before
		// it.
		assertEquals("", list.get(1).hostess);
		assertEquals("About Ends now", list.get(0).topic);
		assertEquals("", list.get(3).topic);
		assertFalse(list.get(3).hasToken || list.get(3).islive);

		// nothing on air, or an error reply: no current programme
		assertNull(MenuListDataHolder.JsonToMenuList("{\"programs\":[" + program("Late", "99:30", "99:45", false, null)
				+ "]}")[0]);
		// A reply without "programs" gives a null current programme and an empty list.
		Object[] broken = MenuListDataHolder.JsonToMenuList("{\"error_msg\":\"down\"}");
		assertNull(broken[0]);
		assertTrue(((ArrayList<?>) broken[1]).isEmpty());
	}

	/**
	 * Each banner gets the URL API/img/rule-<id>.png and the title T<id>, with a fixed validity
	 * span and an empty detail.
	 */
	private static String banners(String... ids) throws Exception {
		JSONArray a = new JSONArray();
		for (String id : ids)
			a.put(new JSONObject().put("id", id).put("banner", API + "/img/rule-" + id + ".png").put("title", "T" + id)
					.put("start_time", "2025-01-01").put("end_time", "2035-12-31").put("detail", ""));
		return a.toString();
	}

	@Test
	public void bannersAreDownloadedOnlyWhenNewOrTheirCachedFileIsGone() throws Exception {
		// the first reply: every banner is new; its URL takes the size, its file the image's name
		ArrayList<Banner> first = Banner.compareList("", banners("1", "2"));
		assertTrue(first.get(0).needDownload() && first.get(1).needDownload());
		// getBannerImgUrl is a format string that takes width and height: "320" and "140" give
		// "@320w_140h.png" after the image URL.
		assertEquals(API + "/img/rule-1.png@320w_140h.png", String.format(first.get(0).getBannerImgUrl(), "320", "140"));
		// The local path is BANNER_IMAGE_PATH filled with the last segment of the banner URL.
		assertEquals(String.format(Constants.BANNER_IMAGE_PATH, "rule-1.png"), first.get(0).getLocalUrl());

		// the next: a known banner with its file is kept, one whose file is gone or a new one is fetched
		File cached = new File(first.get(0).getLocalUrl());
		// An empty file at banner 1's path counts as cached, and banner 2's file is removed, so
		// only 2 and the new banner 3 are fetched.
		cached.createNewFile();
		new File(first.get(1).getLocalUrl()).delete();
		ArrayList<Banner> next = Banner.compareList(banners("1", "2"), banners("1", "2", "3"));
		assertFalse(next.get(0).needDownload());
		assertTrue(next.get(1).needDownload() && next.get(2).needDownload());
		// Removes the file so later tests start without it.
		cached.delete();

		// an empty or error reply keeps the previous list
		ArrayList<Banner> kept = Banner.compareList(banners("1", "2"), "{\"err_msg\":\"down\"}");
		assertEquals("T2", kept.get(1).getTitle());
		// An empty reply also keeps both previous banners.
		assertEquals(2, Banner.compareList(banners("1", "2"), "").size());
	}
}
