/*
 * Tests the third home tab, TabThreeCarConn: its news and used-car lists, its icon pager, and the
 * violation query, both on a live reply and on replies fed straight to the query fragment. It also
 * covers the offline case and a reply that lands after the tab is destroyed. The helpers open the
 * tab and wait for its news list, click a row and check that WebViewActivity starts, run a search
 * and wait for its outcome, and read one field from a row view.
 */
package com.galvenia.android.TabActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvenia.android.R;
import com.galvenia.android.activity.WebViewActivity;
import com.galvenia.android.fragement.CarIligelQueryFragement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Screen;

public class CarTest extends TabAppTest {

	private static TabThreeCarConn openCar() throws InterruptedException {
		TabThreeCarConn car = openTab(R.id.home_tab_three, TabThreeCarConn.class);
		// Both the list view and its adapter must exist, since the feed arrives after a download;
		// the wait lasts ten seconds at most.
		assertTrue(until(() -> car.findViewById(R.id.newinfo_lv) != null
				&& ((ListView) car.findViewById(R.id.newinfo_lv)).getAdapter() != null, 10000));
		return car;
	}

	private static Intent tap(TabThreeCarConn car, int list, int position) {
		((ListView) car.findViewById(list)).performItemClick(null, position, position);
		Intent page = shadowOf(car).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		return page;
	}

	/** Types the plate and engine number, searches, and waits for the reply's dialog or list. */
	private static void query(TabThreeCarConn car, String plate, String engine) throws InterruptedException {
		// Captured before the click, so a dialog or adapter left from an earlier query does not
		// count as this reply.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		ListView records = (ListView) car.findViewById(R.id.tab_three_query_lv);
		ListAdapter list = records.getAdapter();
		((EditText) car.findViewById(R.id.tab_three_car_number)).setText(plate);
		((EditText) car.findViewById(R.id.tab_three_fadong_number)).setText(engine);
		car.findViewById(R.id.tab_three_search).performClick();
		// Either outcome ends the wait: a new latest dialog, or a different adapter object on the
		// records list; both are compared by reference.
		assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != before || records.getAdapter() != list, 10000));
	}

	private static String row(ListView list, int position, int id) {
		// Builds a fresh row with no view to reuse, so the text comes straight from the adapter's
		// data.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The feed fills the news and used-car pages, taps open their pages; the violation query gives records or a dialog. */
	@Test
	public void newsUsedCarsAndViolationQuery() throws Exception {
		TabThreeCarConn car = openCar();
		assertFalse(car.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(3, ((ListView) car.findViewById(R.id.newinfo_lv)).getAdapter().getCount());
		// The second news item; its extras carry the page title and URL.
		Intent page = tap(car, R.id.newinfo_lv, 1);
		assertEquals("喜人车友会", page.getStringExtra("titleName"));
		assertEquals("http://www.maker.example/Nuts/show.html?id=134", page.getStringExtra("url"));
		ViewPager icons = (ViewPager) car.findViewById(R.id.viewPager);
		assertEquals(3, icons.getAdapter().getCount());
		icons.getChildAt(0).performClick();
		// Any of the ids 130 to 132 is accepted, each tagged from=tui.
		assertTrue(shadowOf(car).getNextStartedActivity().getStringExtra("url")
				.matches("http://www\\.maker\\.example/Nuts/show\\.html\\?id=13[0-2]&from=tui"));

		car.findViewById(R.id.tv_used_car).performClick();
		ListView used = (ListView) car.findViewById(R.id.usedcar_lv);
		assertEquals(3, used.getAdapter().getCount());
		// Reads the friend_shangjia text of the second used-car row.
		assertEquals("平城汽车服务", row(used, 1, R.id.friend_shangjia));
		assertEquals("http://www.maker.example/Nuts/show.html?id=138", tap(car, R.id.usedcar_lv, 2).getStringExtra("url"));

		car.findViewById(R.id.tv_illegal_query).performClick();
		query(car, "BZ4524", "032057");
		ListView records = (ListView) car.findViewById(R.id.tab_three_query_lv);
		// The records list is visible once a query has returned records.
		assertEquals(View.VISIBLE, records.getVisibility());
		assertEquals(2, records.getAdapter().getCount());
		assertEquals("驾驶机动车违反道路交通信号灯通行", row(records, 0, R.id.car_ille_info));
		assertEquals("200元", row(records, 0, R.id.car_ille_money));
		assertEquals("状态：未处理", row(records, 0, R.id.car_ille_time_state));
		assertEquals("2014-03-02 迎宾街与魏都大道交叉口", row(records, 0, R.id.car_ille_time_place));

		query(car, "B12345", "654321");
		// For this pair the reply gives a dialog instead of records; the short plate "B1" gives a
		// different dialog message.
		assertEquals("您没有违章记录！", dialogMessage());
		query(car, "B1", "654321");
		assertEquals("查询错误，请重新输入！", dialogMessage());
	}

	/**
	 * The records' html is cut into rows: tags (also across lines) go, each record ends at "处理",
	 * its fields are split at spaces and the act is cut at "罚款"; text after the last record is no row.
	 * A status other than ok/c-error, or a reply that is no JSON, shows nothing.
	 */
	@Test
	public void violationRecordsSplitIntoRows() throws Exception {
		TabThreeCarConn car = openCar();
		car.findViewById(R.id.tv_illegal_query).performClick();
		ViewPager pager = (ViewPager) car.findViewById(R.id.tab_three_viewpager);
		CarIligelQueryFragement query = (CarIligelQueryFragement) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
		query(car, "B12345", "654321"); // a search first: the fragment routes replies by its last request
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();

		// Fed straight in as the reply: three records, a newline inside the first td's tag, and a
		// paragraph after the table that must not become a row.
		query.onComplete("{\"vehicle_status\":\"ok\",\"no\":\"3\",\"totalpoint\":\"9\",\"time\":\"t\",\"totalfine\":\"350\",\"html\":"
				+ "\"<table><tr><td\\nclass=\\\"d\\\">2014-01-05</td> <td>星期日</td> <td>新建南路</td> <td>超速罚款50元</td> <td>50元</td> <td>扣3分</td> <td>已处理</td></tr>"
				+ "<tr><td>2014-02-06</td> <td>星期四</td> <td>大庆路</td> <td>闯红灯罚款200元</td> <td>200元</td> <td>扣6分</td> <td>未处理</td></tr>"
				+ "<tr><td>2014-03-07</td> <td>星期五</td> <td>魏都大道</td> <td>违停罚款100元</td> <td>100元</td> <td>扣0分</td> <td>已处理</td></tr></table><p>共3条记录</p>\"}");
		ListView records = (ListView) car.findViewById(R.id.tab_three_query_lv);
		// Idling runs the UI updates the reply posted, before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, records.getAdapter().getCount());
		// Expected fields for each row: the act cut before the fine marker, the fine, the status
		// with its prefix, and the date joined to the place by a space; the weekday and points are
		// not shown.
		String[][] rows = { { "超速", "50元", "状态：已处理", "2014-01-05 新建南路" },
				{ "闯红灯", "200元", "状态：未处理", "2014-02-06 大庆路" },
				{ "违停", "100元", "状态：已处理", "2014-03-07 魏都大道" } };
		int[] ids = { R.id.car_ille_info, R.id.car_ille_money, R.id.car_ille_time_state, R.id.car_ille_time_place };
		for (int i = 0; i < rows.length; i++)
			for (int f = 0; f < ids.length; f++)
				assertEquals(rows[i][f], row(records, i, ids[f]));

		// Kept so the two bad replies below can be shown to leave the same adapter in place.
		ListAdapter shown = records.getAdapter();
		query.onComplete("{\"vehicle_status\":\"busy\",\"no\":\"0\",\"totalpoint\":\"0\",\"time\":\"t\",\"totalfine\":\"0\",\"html\":\"\"}");
		shadowOf(Looper.getMainLooper()).idle();
		query.onComplete("<html><body>Wi-Fi login</body></html>");
		shadowOf(Looper.getMainLooper()).idle();
		// assertSame proves that neither the busy status nor the non-JSON page produced a new
		// dialog or a new adapter.
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		assertSame(shown, records.getAdapter());
	}

	/** Without a network there is no pager: the header labels then do nothing. */
	@Test
	public void headerLabelsWithoutNetwork() {
		offline();
		openTab(R.id.home_tab_three, TabThreeCarConn.class).findViewById(R.id.tv_used_car).performClick();
		assertEquals("无网络服务，请检查您的网络!", ShadowToast.getTextOfLatestToast());
	}

	/** The car tab is left while a violation query is under way: the reply comes with no screen to show on. */
	@Test
	public void replyAfterLeavingTheTab() throws Exception {
		TabActivitys tabs = launch();
		tabs.findViewById(R.id.home_tab_three).performClick();
		// Built through a controller so the test can pause, stop and destroy the activity itself
		// later.
		ActivityController<TabThreeCarConn> tab = Robolectric.buildActivity(TabThreeCarConn.class, content(tabs)).setup();
		TabThreeCarConn car = tab.get();
		// Waits up to ten seconds for the query pager's adapter before switching to the query
		// page.
		assertTrue(until(() -> ((ViewPager) car.findViewById(R.id.tab_three_viewpager)).getAdapter() != null, 10000));
		car.findViewById(R.id.tv_illegal_query).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) car.findViewById(R.id.tab_three_car_number)).setText("B12345");
		((EditText) car.findViewById(R.id.tab_three_fadong_number)).setText("654321");
		car.findViewById(R.id.tab_three_search).performClick();
		// Taken down right after the search, before the reply can come back.
		tab.pause().stop().destroy();
		// Two seconds of looper time let the reply arrive; the test passes as long as handling it
		// with no screen throws nothing.
		Screen.run(2000);
	}
}
