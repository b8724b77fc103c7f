/*
 * Tests ChatActivity against StubServer, reached either from MainActivity's programme list or
 * started directly with a topic_token extra. The chat field holds the opened room's controller so
 * that closeChat can tear it down after each test, and holdFrames pauses Robolectric's
 * choreographer first. The tests cover loading the room's history and older messages by a pull,
 * messages pushed by another user, and an own message merging with its echo. They also cover a
 * visitor being sent to LoginActivity and a single connection across stop and restart. They finish
 * with the merge rules, driven directly through update with CallBack.TYPE_SEND and TYPE_RCV and
 * checked against items and sendQueue.
 */
package com.galvenia.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvenia.android.AppTest;
import com.galvenia.android.R;
import com.galvenia.android.chat.CallBack;
import com.galvenia.android.pushrefresh.PullToRefreshListView;
import com.galvenia.android.util.Message;
import com.galvenia.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Screen;
import stubserver.StubServer;

/** The chat room, opened from the programme list, over the stand-in's websocket. */
public class ChatTest extends AppTest {

	/**
	 * Null until a test opens a room, and stays null if the test fails before that.
	 */
	private ActivityController<ChatActivity> chat;

	/** Frames run as the test's clock goes on: the main screen's loading balls swing in a loop with real sleeps. */
	@Before
	public void holdFrames() {
		// With the choreographer paused, frame callbacks run only as the looper's clock advances.
		ShadowChoreographer.setPaused(true);
	}

	@After
	public void closeChat() throws InterruptedException {
		if (chat != null)
			chat.pause().stop().destroy();
		// Undoes the stream(true) of openFromProgrammeList, so the next test starts without the
		// live stream.
		stream(false);
	}

	/** Opens the main screen's programme list and taps the programme with this name: the chat room it starts. */
	private ChatActivity openFromProgrammeList(String programme) throws InterruptedException {
		// the splash has started the live stream: the main screen's loading ends once the list has loaded too
		stream(true);
		// Built without an intent, as the plain main screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the list panel opens once today's programmes have loaded (a tap before that fetches them again)
		assertTrue(until(() -> {
			// The menu title is tapped again on each poll for as long as the list view is still
			// missing.
			if (main.findViewById(R.id.ListView01) == null)
				main.findViewById(R.id.imgMenuTitle).performClick();
			return main.findViewById(R.id.ListView01) != null;
		}, 10000));
		assertTrue(until(() -> main.findViewById(R.id.txtLoading).getVisibility() == View.GONE, 5000));
		ListView programmes = (ListView) main.findViewById(R.id.ListView01);
		// Clicks every item whose name matches; if none matches, no activity starts and the next
		// step fails on a null intent.
		for (int i = 0; i < programmes.getAdapter().getCount(); i++)
			if (((MenuListAdapter.MenuListDataHolder) programmes.getAdapter().getItem(i)).name.equals(programme))
				programmes.performItemClick(null, i, i);
		Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
		chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		return chat.get();
	}

	private static String text(ChatActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Scrolls the list to its top and pulls it down by a finger's drag, as a user asks for older messages. */
	private static void pullDown(PullToRefreshListView view) throws InterruptedException {
		view.getRefreshableView().setSelection(0);
		// The result is not asserted: if the list has not reached its top in time, the drag is
		// sent anyway.
		until(() -> view.getRefreshableView().getFirstVisiblePosition() == 0, 1000);
		long t = SystemClock.uptimeMillis();
		// Down at y=10, moves to 40 and 200, up at 400, 20 ms apart at x=50: a 390-pixel downward
		// pull.
		int[] ys = { 10, 40, 200, 400 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, 50, ys[i], 0);
			view.dispatchTouchEvent(e);
			// Each obtained event is recycled once it has been dispatched.
			e.recycle();
		}
	}

	@Test
	public void historyLiveOlderAndOwnMessage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		newUser("13918180001", "ChatMia", "chat123");
		// Saved as the signed-in profile, so messages typed in the room go out as this user.
		Utils.saveProfile(app, "13918180001", "ChatMia", "chat123");
		// newUser returns the user's credential, which http then sends with each request on that
		// user's behalf.
		String other = newUser("13918180002", "ChatOwen", "chat123");
		// Owen's avatar is a picture the server does not have
		http("PUT", "/api/users/13918180002/profile", "application/json", "{\"avatar_url\":\"http://www.radio.example/img/gone.png\"}",
				other);

		ChatActivity a = openFromProgrammeList("Afternoon Requests");
		assertEquals("Afternoon Requests", text(a, R.id.chattitle));
		assertEquals("13:00", text(a, R.id.starttime));
		assertEquals("Topic: Your song requests", text(a, R.id.topic));
		assertEquals("Chen;", text(a, R.id.host));

		// history: the room's last 10 messages, oldest first
		PullToRefreshListView view = (PullToRefreshListView) a.findViewById(R.id.listView);
		ListView list = view.getRefreshableView();
		// The history fills the list with 10 messages, the oldest at position 0.
		assertTrue(until(() -> list.getCount() == 10, 10000));
		assertEquals("Guitar coming up after the news.", ((Message) list.getItemAtPosition(0)).message);
		assertEquals("Last requests now.", ((Message) list.getItemAtPosition(9)).message);

		// pulling down loads the 4 older ones in front
		pullDown(view);
		// The 4 older messages go in front: 10 becomes 14, and the newest message stays last at
		// position 13.
		assertTrue(until(() -> list.getCount() == 14, 10000));
		assertEquals("Requests are open!", ((Message) list.getItemAtPosition(0)).message);
		assertEquals("Last requests now.", ((Message) list.getItemAtPosition(13)).message);

		// another listener's message is pushed at the end
		assertEquals("201", http("POST", "/api/msg/afternoon-requests", "application/json", "{\"message\":\"Found an error in the bus timetable\"}",
				other)[0]);
		assertTrue(until(() -> list.getCount() == 15, 10000));
		Message pushed = (Message) list.getItemAtPosition(14);
		assertEquals("ChatOwen", pushed.sender);
		assertEquals("Found an error in the bus timetable", pushed.message);
		// his row keeps the default picture, and the app asks for his avatar no more once the list has settled
		list.getAdapter().getView(14, null, list);
		// The path StubServer counts for the avatar, with the size suffix the app appends.
		String gone = "www.radio.example/img/gone.png@43h_43w.png";
		assertTrue(until(() -> StubServer.requests(gone) > 0, 5000));
		// After 500 ms the count is taken, and a further second must add no request, so a failed
		// avatar is not asked for again.
		Screen.run(500);
		int asked = StubServer.requests(gone);
		Screen.run(1000);
		assertEquals(asked, StubServer.requests(gone));

		// my own message shows at once, is sent, and its echo merges with it: one entry, not two
		EditText edit = (EditText) a.findViewById(R.id.editView);
		// The surrounding spaces are trimmed from the message before it is shown and sent.
		edit.setText("  Play it again  ");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals("", edit.getText().toString());
		// The message appears before any server reply: the count goes from 15 to 16 at once.
		assertEquals(16, list.getCount());
		Message mine = (Message) list.getItemAtPosition(15);
		assertEquals("Play it again", mine.message);
		// The copy stops processing and the send queue empties only once the echo has been
		// matched; the count stays 16, so the echo did not add a row.
		assertTrue(until(() -> !mine.isProcessing && a.sendQueue.isEmpty(), 10000));
		assertFalse(mine.isError);
		assertEquals(16, list.getCount());
		assertEquals("ChatMia", mine.sender);
		View row = list.getAdapter().getView(15, null, list);
		assertEquals("Play it again", ((TextView) row.findViewById(R.id.txttv)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.error).getVisibility());
	}

	@Test
	public void visitorIsAskedToSignInBeforeTyping() throws Exception {
		ChatActivity a = openFromProgrammeList("Late Talk");
		// This room's history has 3 messages, and the wait lets it finish loading before the input
		// is touched.
		assertTrue(until(() -> ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView().getCount() == 3, 10000));
		// No profile is saved in this test, so focusing the input starts LoginActivity and
		// finishes the room.
		a.findViewById(R.id.editView).requestFocus();
		Intent next = Shadows.shadowOf(a).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	/** Leaving the room, also while it still connects, and coming back: one connection, and the list in step with its messages. */
	@Test
	public void leavingAndComingBackKeepsOneConnection() throws Exception {
		String other = newUser("13918180003", "ChatPia", "chat123");
		Bundle extras = new Bundle();
		extras.putString("topic_token", "come-back");
		// Built but not set up, so each lifecycle step can be driven separately.
		chat = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtras(extras));
		// left while the room still connects over a slow network, and back once it has: a new message shows once
		StubServer.slowNextConnection("come-back");
		ChatActivity a = chat.create().start().get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView();
		chat.stop();
		// Lets the slow connection complete while the room is stopped.
		Screen.run(2000);
		chat.restart().resume().visible();
		// The loading dialog closes once the room's history has arrived after the restart.
		assertTrue(until(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
		assertEquals("201", http("POST", "/api/msg/come-back", "application/json", "{\"message\":\"Welcome back\"}", other)[0]);
		assertTrue(until(() -> list.getCount() > 0, 10000));
		Screen.run(500);
		// A further 500 ms still shows one message; a second connection would have delivered it
		// twice.
		assertEquals(1, list.getCount());

		// leaving empties the list along with its messages; back, the room shows again
		chat.pause().stop();
		// Stopping clears the list immediately, not after a delay.
		assertEquals(0, list.getCount());
		chat.restart().resume();
		// Resuming loads the history again, which now holds the one message.
		assertTrue(until(() -> list.getCount() == 1, 10000));
		assertEquals("Welcome back", ((Message) list.getItemAtPosition(0)).message);
	}

	/**
	 * Reads the arguments in groups of three, sender, text and received, and passes them to
	 * Message as text, received, "null", sender; for example ("Ann","Hi","100") gives
	 * Message("Hi","100","null","Ann").
	 */
	private static ArrayList<Message> batch(String... senderTextReceived) {
		ArrayList<Message> list = new ArrayList<Message>();
		for (int i = 0; i < senderTextReceived.length; i += 3)
			list.add(new Message(senderTextReceived[i + 1], senderTextReceived[i + 2], "null", senderTextReceived[i]));
		return list;
	}

	/** The websocket's callbacks: sent messages merge with their echoes by sender and text, one echo for one copy; errors are shown. */
	@Test
	public void echoMergesWithItsLocalCopyOnlyAndErrorsShow() throws Exception {
		Bundle extras = new Bundle();
		extras.putString("topic_token", "merge-rules");
		chat = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtras(extras)).setup();
		ChatActivity a = chat.get();
		// the empty room's history closes the loading dialog
		assertTrue(until(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
		ArrayList<Message> mine = batch("Ann", "Hi", "100", "Ann", "Again", "101", "Ann", "Again", "102");
		for (Message m : mine)
			a.update(new ArrayList<Message>(List.of(m)), CallBack.TYPE_SEND);
		assertEquals(3, a.items.size());
		// Bob's same words are his own message; Ann's echo takes the server's time
		a.update(batch("Bob", "Hi", "200", "Ann", "Hi", "201"), CallBack.TYPE_RCV);
		assertEquals(4, a.items.size());
		assertEquals("Bob", a.items.get(3).sender);
		assertEquals("201", mine.get(0).received);
		// two copies of the same words: each echo merges with one of them
		a.update(batch("Ann", "Again", "202"), CallBack.TYPE_RCV);
		// The first "Again" echo sets 202 on the first copy and the second sets 203 on the other,
		// so the count stays 4.
		a.update(batch("Ann", "Again", "203"), CallBack.TYPE_RCV);
		assertEquals(4, a.items.size());
		assertEquals("202", mine.get(1).received);
		assertEquals("203", mine.get(2).received);
		// With all three echoes matched, nothing is left waiting in the send queue.
		assertTrue(a.sendQueue.isEmpty());

		// a lost connection is reported from the websocket's own thread
		Thread socket = new Thread(() -> a.error("Connection lost"));
		socket.start();
		socket.join();
		assertTrue(until(() -> "Connection lost".equals(ShadowToast.getTextOfLatestToast()), 5000));
	}
}
