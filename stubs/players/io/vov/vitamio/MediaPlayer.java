// Stand-in for Vitamio's io.vov.vitamio.MediaPlayer (the native player library is not available
// here). It keeps the state the app reads - data source, prepared, playing, released - and plays no
// sound.
package io.vov.vitamio;

import android.content.Context;

import java.io.IOException;

public class MediaPlayer {

	private volatile String dataSource;
	private volatile boolean prepared;
	private volatile boolean playing;
	private volatile boolean released;

	public MediaPlayer(Context context) {
	}

	public void setDataSource(String path) throws IOException,
			IllegalArgumentException, IllegalStateException {
		checkNotReleased();
		if (path == null || path.length() == 0)
			throw new IllegalArgumentException("empty data source");
		dataSource = path;
		prepared = false;
		playing = false;
	}

	/**
	 * Synchronous. Without a data source there is nothing to prepare.
	 */
	public void prepare() throws IOException, IllegalStateException {
		checkNotReleased();
		if (dataSource == null)
			throw new IllegalStateException("prepare() called before setDataSource()");
		// This only sets a flag, whereas Vitamio's prepare opens and buffers the source and throws
		// IOException when it cannot.
		prepared = true;
	}

	/**
	 * Starts the stream of the data source once prepared; after stop() it must be prepared again.
	 */
	public void start() throws IllegalStateException {
		checkNotReleased();
		if (!prepared)
			throw new IllegalStateException("start() called before prepare()");
		playing = true;
	}

	public void stop() throws IllegalStateException {
		checkNotReleased();
		prepared = false;
		playing = false;
	}

	/**
	 * Frees the player. A released player reports not playing and refuses further use.
	 */
	public void release() {
		playing = false;
		released = true;
	}

	public boolean isPlaying() {
		return playing && !released;
	}

	private void checkNotReleased() {
		if (released)
			throw new IllegalStateException("player released");
	}
}
