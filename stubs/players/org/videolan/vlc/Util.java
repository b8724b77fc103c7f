// Stand-in for libVLC's org.videolan.vlc.Util: hands out the one shared LibVLC stand-in.
package org.videolan.vlc;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;

public class Util {

	private static LibVLC instance;

	public static synchronized LibVLC getLibVlcInstance() throws LibVlcException {
		if (instance == null)
			instance = new LibVLC();
		return instance;
	}
}
