// Stand-in for Vitamio's io.vov.vitamio.widget.MediaController: a plain empty view the app adds to
// its screen; the stand-in player has no controls to show.
package io.vov.vitamio.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaController extends FrameLayout {

	public MediaController(Context context) {
		super(context);
	}
}
