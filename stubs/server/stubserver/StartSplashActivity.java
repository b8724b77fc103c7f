// The README's start command for the radio version, not a test: starts the stand-in server, starts
// SplashActivity in Robolectric as the launcher does, and prints the splash and the main screen it opens.
package stubserver;

import android.app.Activity;
import android.content.Intent;

import com.galvenia.android.ui.MainActivity;
import com.galvenia.android.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartSplashActivity {

	@Test
	public void start() throws Exception {
		StubServer.start();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.galvenia.android", SplashActivity.class.getName());
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		Screen.print("SplashActivity", splash);
		Intent main = Screen.next(splash, 15000);
		System.out.println("SplashActivity opens " + main);
		Activity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		Screen.run(5000);
		Screen.print("MainActivity", mainActivity);
	}
}
