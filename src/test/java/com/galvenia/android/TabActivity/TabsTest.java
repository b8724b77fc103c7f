/*
 * Covers the tab bar of TabActivitys: its radio buttons and the back dialog shown in any tab. The
 * first test clicks through all five buttons in a cycle and checks each tab's tag and content
 * class. The second test relies on the static TabOneFM.mPlayer and the shared is-playing flag
 * outliving each activity. With those, back from any tab shows the same exit dialog, whose
 * negative button keeps FM playing in the background when it plays and cancels when it does not.
 * The positive button exits, stopping or releasing the player. backDialog presses back and checks
 * that dialog.
 */
package com.galvenia.android.TabActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.galvenia.android.R;
import com.galvenia.android.tools.SharedPreferenceUtil;

import io.vov.vitamio.MediaPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class TabsTest extends TabAppTest {

	/** The bottom radio buttons select the five tabs, each with its own activity. */
	@Test
	public void radioButtonsSwitchTabs() {
		TabActivitys tabs = launch();
		// A fresh launch selects tab one, whose content is the FM activity.
		assertEquals(TabActivitys.TAB_ONE, tabs.getTabHost().getCurrentTabTag());
		assertEquals(TabOneFM.class.getName(), content(tabs).getComponent().getClassName());
		// The three arrays run in parallel: index i holds a button, the tag it selects and the
		// activity class its content names. The list ends with tab one, so the cycle also tests
		// switching back from tab five.
		int[] buttons = { R.id.home_tab_two, R.id.home_tab_three, R.id.home_tab_four, R.id.home_tab_five, R.id.home_tab_one };
		String[] tags = { TabActivitys.TAB_TWO, TabActivitys.TAB_THREE, TabActivitys.TAB_FOUR, TabActivitys.TAB_FIVE, TabActivitys.TAB_ONE };
		Class<?>[] screens = { TabTwoWebSite.class, TabThreeCarConn.class, CameraIndex.class, TabFiveMe.class, TabOneFM.class };
		for (int i = 0; i < buttons.length; i++) {
			tabs.findViewById(buttons[i]).performClick();
			assertEquals(tags[i], tabs.getTabHost().getCurrentTabTag());
			assertEquals(screens[i].getName(), content(tabs).getComponent().getClassName());
		}
	}

	/** Back in a tab while FM961 plays: keep playing or stop and exit; when it doesn't play: cancel or exit. */
	@Test
	public void backInTabStopsOrKeepsFm() throws Exception {
		TabOneFM fm = openTab(R.id.home_tab_one, TabOneFM.class);
		// The click starts FM playback and creates the static player.
		fm.findViewById(R.id.home_pause).performClick();
		MediaPlayer player = TabOneFM.mPlayer;
		AlertDialog dialog = backDialog(fm);
		// While FM plays, the negative button is the background-play choice.
		assertEquals("后台播放", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(fm.isFinishing());
		assertTrue(player.isPlaying());
		assertTrue(SharedPreferenceUtil.getSharedPreferenceIsPlaying(fm));

		// A new TabActivitys and Me tab; the player from before still plays, so this tab's dialog
		// must also offer to stop it.
		TabFiveMe me = openTab(R.id.home_tab_five, TabFiveMe.class);
		// keys other than back (volume) keep their default handling
		KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		assertFalse(me.dispatchKeyEvent(volume));
		// The web site tab does not consume volume keys either.
		assertFalse(openTab(R.id.home_tab_two, TabTwoWebSite.class).dispatchKeyEvent(volume));
		click(backDialog(me), DialogInterface.BUTTON_POSITIVE);
		assertTrue(me.isFinishing());
		assertFalse(player.isPlaying());
		assertFalse(SharedPreferenceUtil.getSharedPreferenceIsPlaying(me));

		// not playing: cancel stays, OK exits and frees the player; the FM tab shown again plays a fresh one
		ActivityController<TabOneFM> fmTab = Robolectric.buildActivity(TabOneFM.class, content(launch())).setup().pause();
		// The player this FM tab prepared but never started.
		player = TabOneFM.mPlayer;
		me = openTab(R.id.home_tab_five, TabFiveMe.class);
		dialog = backDialog(me);
		// Nothing plays now, so the negative button is the cancel choice and closes only the
		// dialog.
		assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(me.isFinishing());
		click(backDialog(me), DialogInterface.BUTTON_POSITIVE);
		assertTrue(me.isFinishing());
		// Exiting while nothing plays releases the prepared player, not merely stops it.
		assertReleased(player);
		fm = fmTab.resume().get();
		fm.findViewById(R.id.home_pause).performClick();
		// The click succeeding after the release shows that the resumed tab does not play through
		// the released player.
		assertTrue(TabOneFM.mPlayer.isPlaying());
		fm.findViewById(R.id.home_pause).performClick();
		assertFalse(TabOneFM.mPlayer.isPlaying());
	}

	private static AlertDialog backDialog(Activity tab) {
		back(tab);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checking isShowing keeps an earlier, dismissed dialog from being taken for the new one.
		assertTrue(dialog.isShowing());
		assertEquals("确认要退出吗？", shadowOf(dialog).getMessage());
		return dialog;
	}
}
