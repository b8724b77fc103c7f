// Stand-in for libVLC's org.videolan.libvlc.LibVLC (the native library is not available here).
// It keeps the playing state the app reads, and plays no sound.
package org.videolan.libvlc;

public class LibVLC {

	private volatile boolean playing;

	public void playMRL(String mrl) {
		// The mrl is ignored and nothing is opened, whereas libVLC's playMRL starts playing that
		// media.
		playing = true;
	}

	public void stop() {
		playing = false;
	}

	public boolean isPlaying() {
		return playing;
	}
}
