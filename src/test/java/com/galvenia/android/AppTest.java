package com.galvenia.android;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.Screen;
import stubserver.StubServer;

/** The tests' base: the stand-in server is up, and the main looper runs while the app's background work goes on. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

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
		if (storage == null)
			storage = Files.createTempDirectory("galvenia-sd");
		ShadowEnvironment.setExternalStorageDirectory(storage);
		new File(storage.toFile(), "galvenia").mkdirs();
	}

	/** Runs the main looper (and its clock) until the condition holds or the time is up; returns the condition. */
	protected static boolean until(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			Screen.run(50);
		return condition.getAsBoolean();
	}
}
