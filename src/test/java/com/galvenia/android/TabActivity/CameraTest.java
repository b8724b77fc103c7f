/*
 * Drives the studio screens reached from the fourth home tab: the index grid, the
 * TabCameraActivity it opens and the four tab screens inside it, both online and offline. filled
 * is the poll target for lists that fill after a download.
 */
package com.galvenia.android.TabActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.galvenia.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CameraTest extends TabAppTest {

	private static boolean filled(Activity screen, int list) {
		AdapterView<?> view = (AdapterView<?>) screen.findViewById(list);
		return view != null && view.getAdapter() != null && view.getAdapter().getCount() > 0;
	}

	/** A cell of the index grid opens the studio's four tabs, each loading its page; back returns. */
	@Test
	public void indexOpensFourTabsAndBackReturns() throws Exception {
		CameraIndex index = openTab(R.id.home_tab_four, CameraIndex.class);
		GridView grid = (GridView) index.findViewById(R.id.cameraindex);
		assertEquals(4, grid.getAdapter().getCount());
		// Position 2 also serves as the id; the intent this click starts is what gets launched as
		// the studio.
		grid.performItemClick(null, 2, 2);
		TabCameraActivity studio = start(TabCameraActivity.class, shadowOf(index).getNextStartedActivity());
		assertEquals("照相馆", ((TextView) studio.findViewById(R.id.text_title)).getText().toString());

		// The four arrays run in step: the button, the tab tag it should select, the screen class
		// shown, and the list that screen fills, where 0 means no list is waited for.
		int[] buttons = { R.id.camera_tab_two, R.id.camera_tab_three, R.id.camera_tab_four, R.id.camera_tab_one };
		String[] tags = { TabCameraActivity.TAB_TWOO, TabCameraActivity.TAB_THREEE, TabCameraActivity.TAB_FOURR, TabCameraActivity.TAB_ONEE };
		Class<?>[] screens = { TabCameraTwo.class, TabCameraThree.class, TabCameraFour.class, TabCameraOne.class };
		int[] lists = { R.id.tab_two_clothing_gridview, R.id.tab_two_photographer_gridview, 0, R.id.newpackageInfo };
		for (int i = 0; i < buttons.length; i++) {
			studio.findViewById(buttons[i]).performClick();
			assertEquals(tags[i], studio.getTabHost().getCurrentTabTag());
			Activity tab = start(screens[i].asSubclass(Activity.class), content(studio));
			// False means the tab does not consume a key it has no use for.
			assertFalse(tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
			// Copied into an effectively final local, because the lambda below cannot read the
			// loop variable i.
			int list = lists[i];
			if (list != 0)
				assertTrue(until(() -> filled(tab, list), 10000));
		}

		studio.findViewById(R.id.tv_cancle).performClick();
		// Cancel finishes only the studio; the index under it stays.
		assertTrue(studio.isFinishing());
		assertFalse(index.isFinishing());
	}

	/** Without a network the two-page tabs get no pager: their header labels then do nothing. */
	@Test
	public void headerLabelsWithoutNetwork() {
		offline();
		CameraIndex index = openTab(R.id.home_tab_four, CameraIndex.class);
		((GridView) index.findViewById(R.id.cameraindex)).performItemClick(null, 2, 2);
		TabCameraActivity studio = start(TabCameraActivity.class, shadowOf(index).getNextStartedActivity());
		studio.findViewById(R.id.camera_tab_two).performClick();
		// Each tab is opened before its header label is clicked, tv_sight on the first and
		// tv_artist on the second; only the latest toast is checked.
		start(TabCameraTwo.class, content(studio)).findViewById(R.id.tv_sight).performClick();
		studio.findViewById(R.id.camera_tab_three).performClick();
		start(TabCameraThree.class, content(studio)).findViewById(R.id.tv_artist).performClick();
		assertEquals("无网络服务，请检查您的网络!", ShadowToast.getTextOfLatestToast());
	}
}
