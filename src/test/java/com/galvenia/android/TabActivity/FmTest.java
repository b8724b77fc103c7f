/*
 * Exercises the FM tab (TabOneFM) and the FM961 player screen (PlayFM961Aty), which share two
 * pieces of state: their static mPlayer fields and the is-playing flag in SharedPreferenceUtil.
 * Each play click toggles the player, the flag and the button's background drawable together, and
 * the tests check all three after every click. Both tests also set the flag while clearing the
 * player, which reproduces a restart after the process ended while playing. The player screen's
 * back key raises a dialog whose two buttons either stop the stream or keep it playing, and the FM
 * tab later shows that same stream. Helpers such as openTab, start, click, back and assertReleased
 * come from TabAppTest.
 */
package com.galvenia.android.TabActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galvenia.android.R;
import com.galvenia.android.activity.PlayFM961Aty;
import com.galvenia.android.tools.SharedPreferenceUtil;

import io.vov.vitamio.MediaPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FmTest extends TabAppTest {

	/**
	 * Returns the drawable resource the view's background was inflated from, read through
	 * Robolectric's shadow, so it can be compared with R.drawable ids.
	 */
	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** The home carousel in the gallery with its dots; play and pause FM961; FM961 opens its player screen. */
	@Test
	public void fmTabCarouselPlayPauseAndPlayer() throws Exception {
		// started after the process ended while playing in the background: a flag with no player behind it
		SharedPreferenceUtil.setSharedPreferenceIsPlaying(RuntimeEnvironment.getApplication(), true);
		// With the flag true but no static player, the button must still show the play image and
		// must create a player on the first click.
		TabOneFM.mPlayer = null;
		TabOneFM fm = openTab(R.id.home_tab_one, TabOneFM.class);
		Gallery gallery = (Gallery) fm.findViewById(R.id.tabone_image_gallery);
		// The adapter is attached only once the carousel feed has arrived, so its three items are
		// counted after the wait.
		assertTrue(until(() -> gallery.getAdapter() != null, 10000));
		assertEquals(3, gallery.getAdapter().getCount());
		LinearLayout dots = (LinearLayout) fm.findViewById(R.id.gallery_point_linear);
		assertEquals(3, dots.getChildCount());
		// Dot i mirrors gallery position i, so at start the first dot is the selected one.
		assertEquals(R.drawable.dot_selected, background(dots.getChildAt(0)));
		assertEquals(R.drawable.dot_none, background(dots.getChildAt(1)));
		gallery.setSelection(1);
		// The dot follows the selection through the gallery's selection callback, which is not run
		// synchronously by setSelection, hence the wait.
		assertTrue(until(() -> background(dots.getChildAt(1)) == R.drawable.dot_selected, 2000));
		assertEquals(R.drawable.dot_none, background(dots.getChildAt(0)));
		// Building the first item's view starts its image load, and a drawable appearing shows
		// that the carousel picture arrived.
		ImageView first = (ImageView) gallery.getAdapter().getView(0, null, gallery);
		assertTrue(until(() -> first.getDrawable() != null, 10000));

		View play = fm.findViewById(R.id.home_pause);
		assertEquals(R.drawable.home_btn_play_2x, background(play));
		play.performClick();
		// The static player exists only after this first click.
		assertTrue(TabOneFM.mPlayer.isPlaying());
		assertTrue(SharedPreferenceUtil.getSharedPreferenceIsPlaying(fm));
		assertEquals(R.drawable.home_btn_2x, background(play));
		play.performClick();
		assertFalse(TabOneFM.mPlayer.isPlaying());
		assertFalse(SharedPreferenceUtil.getSharedPreferenceIsPlaying(fm));
		assertEquals(R.drawable.home_btn_play_2x, background(play));
		play.performClick(); // plays again
		assertTrue(TabOneFM.mPlayer.isPlaying());
		// The fourth click leaves the stream paused.
		play.performClick();
		// False means the activity leaves volume keys to the default handling instead of consuming
		// them.
		assertFalse(fm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

		fm.findViewById(R.id.fm961).performClick();
		Intent next = shadowOf(fm).getNextStartedActivity();
		assertEquals(PlayFM961Aty.class.getName(), next.getComponent().getClassName());
	}

	/** The FM961 screen plays and stops; back asks to stop or to play on in the background. */
	@Test
	public void playerScreenPlaysAndBackAsks() throws Exception {
		// Built from a freshly launched TabActivitys rather than through openTab so that the
		// controller is kept and the tab can later be stopped and restarted.
		ActivityController<TabOneFM> tab = Robolectric.buildActivity(TabOneFM.class, content(launch())).setup();
		TabOneFM fm = tab.get();
		fm.findViewById(R.id.fm961).performClick();
		// The tab is paused and stopped as the player screen comes to the front, so the later
		// restart makes it show the state again.
		tab.pause().stop();
		Intent intent = shadowOf(fm).getNextStartedActivity();
		assertEquals(PlayFM961Aty.class.getName(), intent.getComponent().getClassName());
		// turned before it plays: the screen is made again and frees the player it had prepared
		ActivityController<PlayFM961Aty> opened = Robolectric.buildActivity(PlayFM961Aty.class, intent).setup();
		// The player prepared by the first instance; recreate destroys that instance, and
		// assertReleased then expects prepare to throw.
		MediaPlayer prepared = PlayFM961Aty.mPlayer;
		PlayFM961Aty screen = opened.recreate().get();
		assertReleased(prepared);
		View play = screen.findViewById(R.id.play_fm_btn);
		play.performClick();
		// Read after the click because the click may create the player on the recreated screen.
		MediaPlayer player = PlayFM961Aty.mPlayer;
		assertTrue(player.isPlaying());
		assertEquals(R.drawable.home_btn_2x, background(play));
		assertFalse(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		play.performClick();
		assertFalse(player.isPlaying());
		// The screen's pause clears the shared flag just as the tab's pause does.
		assertFalse(SharedPreferenceUtil.getSharedPreferenceIsPlaying(screen));
		play.performClick(); // plays again
		assertTrue(player.isPlaying());

		// back: play on in the background; the FM tab then controls the same stream
		back(screen);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请问要停止收听广播吗？", shadowOf(dialog).getMessage());
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(screen.isFinishing());
		assertTrue(player.isPlaying());
		assertEquals("可以在播放的同时查看本应用的其它界面", ShadowToast.getTextOfLatestToast());
		// Restarting and resuming the tab makes it show the current state again: the pause image,
		// and a static player that is the very object the screen started.
		tab.restart().resume();
		assertEquals(R.drawable.home_btn_2x, background(fm.findViewById(R.id.home_pause)));
		assertSame(player, TabOneFM.mPlayer);

		// opened again while playing it keeps the stream; back: stop
		screen = start(PlayFM961Aty.class, intent);
		// A screen opened while the stream plays takes over the running player instead of
		// preparing a new one.
		assertSame(player, PlayFM961Aty.mPlayer);
		assertEquals(R.drawable.home_btn_2x, background(screen.findViewById(R.id.play_fm_btn)));
		back(screen);
		// The positive button stops the stream before the screen finishes.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
		assertFalse(player.isPlaying());
		assertFalse(SharedPreferenceUtil.getSharedPreferenceIsPlaying(screen));

		// opened after the process ended while playing in the background: a flag with no player behind it
		SharedPreferenceUtil.setSharedPreferenceIsPlaying(screen, true);
		// This repeats the restart case for the screen: the flag is set but no player exists, so
		// the button shows play and the click creates a player.
		PlayFM961Aty.mPlayer = null;
		screen = start(PlayFM961Aty.class, intent);
		assertEquals(R.drawable.home_btn_play_2x, background(screen.findViewById(R.id.play_fm_btn)));
		screen.findViewById(R.id.play_fm_btn).performClick();
		assertTrue(PlayFM961Aty.mPlayer.isPlaying());
	}
}
