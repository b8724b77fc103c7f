/*
 * Each test class starts StubServer once. Before every test, external storage is pointed at one
 * shared temp folder and MediaScanner is registered under the "media" authority. The helpers then
 * drive the app: until polls a condition while Screen runs the main looper, and stream plays or
 * stops the player task and waits for the result. http and newUser call StubServer as a second
 * client would, and newUser builds on http.
 */
package com.galvenia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galvenia.android.player.vlc;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.MediaScanner;
import stubserver.Screen;
import stubserver.StubServer;

/** The tests' base: the stand-in server is up, and the main looper runs while the app's background work goes on. */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {

	/**
	 * Robolectric's runner, with org.apache.http taken whole from httpclient: the host's android-all jar holds
	 * a few legacy classes of that package (an SSLSocketFactory among them) that don't fit httpclient's https.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// doNotAcquirePackage leaves org.apache.http to the ordinary test class loader, so
			// httpclient's own classes are the ones loaded.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http.").build();
		}
	}

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	private static Path storage;

	/**
	 * One external storage folder for the whole run, as on a phone: Constants keeps the paths it
	 * first saw, while Robolectric would give each test a folder of its own.
	 */
	@Before
	public void oneStorage() throws IOException {
		// The field is static, so the temp folder is made once per JVM and kept across test
		// classes.
		if (storage == null)
			storage = Files.createTempDirectory("galvenia-sd");
		ShadowEnvironment.setExternalStorageDirectory(storage);
		// The app's own folder inside it, the same one GalveNiaApplication makes under external
		// storage.
		new File(storage.toFile(), "galvenia").mkdirs();
	}

	/** The host's media provider, which a camera intent's file output is handed to. */
	@Before
	public void mediaProvider() {
		Robolectric.setupContentProvider(MediaScanner.class, "media");
	}

	/** Runs the main looper (and its clock) until the condition holds or the time is up; returns the condition. */
	protected static boolean until(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			Screen.run(50);
		// The condition is checked once more after the loop, so the result is exact even when time
		// ran out on the last round.
		return condition.getAsBoolean();
	}

	/** Plays or stops the live stream through the app's player task, as the splash and the buttons do. */
	protected static void stream(boolean play) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		new vlc(app, app.getString(R.string.mms_url), play).execute();
		// Waits up to 5 s for the player's isPlaying to equal play.
		assertTrue(until(() -> vlc.getVLCInstance(app).isPlaying() == play, 5000));
	}

	/** A request to the stand-in radio service as another client makes it: {code, body, session cookie}. */
	protected static String[] http(String method, String path, String type, String body, String cookie) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL("http://www.radio.example" + path).openConnection();
		con.setRequestMethod(method);
		if (cookie != null)
			con.setRequestProperty("Cookie", cookie);
		if (body != null) {
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", type);
			try (OutputStream out = con.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int code = con.getResponseCode();
		// For codes of 400 and up getInputStream throws, so the body is read from the error
		// stream; the \A delimiter makes next() return the whole body at once.
		String text = new Scanner(code < 400 ? con.getInputStream() : con.getErrorStream(), "UTF-8").useDelimiter("\\A").next();
		String cookies = con.getHeaderField("Set-Cookie");
		// Only the cookie's name=value part is kept, so "sid=1; Path=/" gives "sid=1"; the value
		// is null when no Set-Cookie header came.
		return new String[] { String.valueOf(code), text, cookies == null ? null : cookies.split(";")[0] };
	}

	/** A user made on the stand-in server (register, SMS code, activate), as a precondition of other tests; returns its session cookie. */
	protected static String newUser(String phone, String name, String password) throws Exception {
		// Values go into the form without URL encoding, so phone, name and password must be text
		// that needs none.
		String form = "application/x-www-form-urlencoded", login = "phonenumber=" + phone + "&password=" + password;
		assertEquals("201", http("POST", "/api/users/register", form, "phonenumber=" + phone + "&name=" + name, null)[0]);
		// The SMS code is read from StubServer after the register call, so register must come
		// before activate.
		assertEquals("201", http("POST", "/api/users/activate", form, login + "&vcode=" + StubServer.lastSmsCode(phone), null)[0]);
		String[] reply = http("POST", "/api/users/login", form, login, null);
		assertEquals("200", reply[0]);
		return reply[2];
	}
}
