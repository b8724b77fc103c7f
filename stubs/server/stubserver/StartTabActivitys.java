// The README's start command for the tab version, not a test: starts the stand-in server, starts
// TabActivitys in Robolectric as the launcher does, then the selected tab's activity from its content
// intent (Robolectric's TabHost does not start it), and prints both screens.
package stubserver;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;

import com.galvenia.android.TabActivity.TabActivitys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class StartTabActivitys {

	@Test
	public void start() throws Exception {
		StubServer.start();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.galvenia.android", TabActivitys.class.getName());
		TabActivity tabs = Robolectric.buildActivity(TabActivitys.class, launch).setup().get();
		Screen.print("TabActivitys", tabs);
		Intent content = Shadows.shadowOf(Shadows.shadowOf(tabs.getTabHost()).getCurrentTabSpec())
				.getContentAsIntent();
		System.out.println("selected tab " + tabs.getTabHost().getCurrentTabTag() + " shows " + content);
		Activity tab = Robolectric.buildActivity(
				Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class), content).setup().get();
		Screen.run(5000);
		Screen.print(tab.getClass().getSimpleName(), tab);
	}
}
