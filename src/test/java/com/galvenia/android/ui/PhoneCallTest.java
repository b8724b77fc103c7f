/*
 * Checks that BroadcastPhoneReceiver is declared for phone-state broadcasts and that call states
 * pause and resume the player. callState changes the shadow telephony state and then broadcasts
 * the change. playing asks the player returned by vlc.getVLCInstance whether it plays. Each test
 * starts or stops the stream through AppTest's stream, changes the call state, then waits for
 * playing to flip.
 */
package com.galvenia.android.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;

import com.galvenia.android.AppTest;
import com.galvenia.android.player.vlc;
import com.galvenia.android.util.BroadcastPhoneReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubserver.Screen;

/** A phone call pauses the live stream and its end resumes it (BroadcastPhoneReceiver, from the manifest). */
public class PhoneCallTest extends AppTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private boolean playing() {
		return vlc.getVLCInstance(app).isPlaying();
	}

	/** The phone's state changes and the system broadcasts it to the app. */
	private void callState(int state) {
		// The state is set before the broadcast because the intent sent below carries no state
		// extra, so the new state can only be read from TelephonyManager.
		Shadows.shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
	}

	@Test
	public void ringingPausesTheStreamAndHangingUpResumesIt() throws Exception {
		boolean registered = false;
		// The query is limited to the app's own package, and the OR means one matching receiver
		// among several is enough.
		for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(
				new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).setPackage(app.getPackageName()), 0))
			registered |= r.activityInfo.name.equals(BroadcastPhoneReceiver.class.getName());
		assertTrue(registered);

		stream(true);
		callState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(until(() -> !playing(), 5000));
		callState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(until(this::playing, 5000));
	}

	@Test
	public void aCallNeverStartsAStoppedStreamAndAnOutgoingCallPausesToo() throws Exception {
		stream(false);
		callState(TelephonyManager.CALL_STATE_RINGING);
		callState(TelephonyManager.CALL_STATE_IDLE);
		// After ringing and hanging up on a stopped stream, Screen.run(500) lets pending work run
		// before checking that nothing started playback.
		Screen.run(500);
		assertFalse(playing());

		stream(true);
		// No call state is set with this broadcast, so the pause must come from the outgoing-call
		// action alone.
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
		assertTrue(until(() -> !playing(), 5000));
		callState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(until(this::playing, 5000));
	}
}
