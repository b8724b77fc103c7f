// Stand-in for Vitamio's io.vov.vitamio.LibsChecker: the stand-in player needs no native
// libraries, so they are always ready.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity ctx) {
		// Always true here, whereas Vitamio's checker returns false while its native libraries
		// still have to be set up.
		return true;
	}
}
