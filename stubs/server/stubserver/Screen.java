// Part of the README's start commands, not a test: waits for the app's background work in Robolectric
// and prints what a screen shows (its visible texts, images and lists).
package stubserver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Shadows;

import java.time.Duration;

public class Screen {

	/** Runs the main looper, with its clock, for about the given real time. */
	public static void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until the activity starts another one, and returns that intent. */
	public static Intent next(Activity activity, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		Intent next = null;
		while (next == null && System.currentTimeMillis() < end) {
			run(50);
			next = Shadows.shadowOf(activity).getNextStartedActivity();
		}
		return next;
	}

	public static void print(String title, Activity activity) {
		System.out.println("=== " + title + " ===");
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		String line = null;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			line = "text: " + ((TextView) view).getText();
		else if (view instanceof ImageView && (((ImageView) view).getDrawable() != null || view.getBackground() != null)) {
			Drawable image = ((ImageView) view).getDrawable() != null ? ((ImageView) view).getDrawable() : view.getBackground();
			line = "image: " + image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight();
		}
		else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null)
			line = "list of " + ((AdapterView<?>) view).getAdapter().getCount() + " items";
		String next = indent;
		if (line != null) {
			String id = view.getId() > 0 ? name(view) + " " : "";
			System.out.println(indent + id + line);
			next = indent + "  ";
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				print(group.getChildAt(i), next);
		}
	}

	private static String name(View view) {
		try {
			return "[" + view.getResources().getResourceEntryName(view.getId()) + "]";
		} catch (RuntimeException e) {
			return "";
		}
	}
}
