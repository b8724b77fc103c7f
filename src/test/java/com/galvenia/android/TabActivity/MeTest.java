/*
 * Drives the login path from the Me tab. Clicking the login row yields an intent for LoginAty,
 * which is started with a username and first a wrong password, then a right one, against the test
 * server. A success starts a TabFiveMe, while a cancel finishes the login screen.
 */
package com.galvenia.android.TabActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.galvenia.android.R;
import com.galvenia.android.activity.LoginAty;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Screen;

public class MeTest extends TabAppTest {

	/** The login row opens the login screen; the forum login (https) returns to the Me tab; cancel closes. */
	@Test
	public void loginRowLogsInAndCancelCloses() throws Exception {
		TabFiveMe me = openTab(R.id.home_tab_five, TabFiveMe.class);
		me.findViewById(R.id.five_rel_login).performClick();
		Intent intent = shadowOf(me).getNextStartedActivity();
		LoginAty login = start(LoginAty.class, intent);
		((EditText) login.findViewById(R.id.edit_username)).setText("tester");
		// a wrong password: the forum's message shows and the login screen stays
		((EditText) login.findViewById(R.id.edit_password)).setText("654321");
		login.findViewById(R.id.tab_five_login).performClick();
		// The toast appears only after the server has answered, so it is polled; afterwards no
		// started activity means the login screen stays.
		assertTrue(until(() -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertNull(shadowOf(login).getNextStartedActivity());
		((EditText) login.findViewById(R.id.edit_password)).setText("123456");
		login.findViewById(R.id.tab_five_login).performClick();
		// Screen.next waits up to the limit for the next activity the login screen starts.
		Intent next = Screen.next(login, 10000);
		assertNotNull(next);
		assertEquals(TabFiveMe.class.getName(), next.getComponent().getClassName());
		// leaving the Me screen the login opened keeps the Me tab of the tab bar
		Robolectric.buildActivity(TabFiveMe.class, next).setup().destroy();
		assertFalse(me.isFinishing());

		// The original intent is reused to open a second, fresh login screen.
		login = start(LoginAty.class, intent);
		login.findViewById(R.id.tv_cancle).performClick();
		assertTrue(login.isFinishing());
	}
}
