/*
 * Each task runs one command: construct it with the stream URL and the play flag, then execute it.
 * doInBackground gets the shared LibVLC from Util and either starts that URL or stops playback.
 */
package com.galvenia.android.player;

import android.content.Context;
import android.os.AsyncTask;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.vlc.Util;

/**
 * Plays (play true) or stops (play false) the stream through the shared libVLC instance, off the
 * UI thread.
 */
public class vlc extends AsyncTask<Void, Void, Void> {
	private Context context;
	private String streamUrl;
	private boolean play;

	public vlc(Context context, String streamUrl, boolean play) {
		this.context = context;
		this.streamUrl = streamUrl;
		this.play = play;
	}

	/**
	 * The one libVLC instance that every caller shares, so isPlaying() tells the state of the
	 * stream.
	 */
	public static LibVLC getVLCInstance(Context context) {
		try {
			// A LibVlcException becomes an unchecked IllegalStateException, which inside
			// doInBackground is thrown on the worker thread.
			return Util.getLibVlcInstance();
		} catch (LibVlcException ex) {
			throw new IllegalStateException(ex);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		LibVLC libVLC = getVLCInstance(context);
		if (play) {
			libVLC.playMRL(streamUrl);
		} else {
			libVLC.stop();
		}
		return null;
	}
}
