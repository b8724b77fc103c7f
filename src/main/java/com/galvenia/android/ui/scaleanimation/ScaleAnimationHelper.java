/*
 * Both public methods build a 300 ms ScaleAnimation pivoted at the view's centre and pass it to
 * start. start keeps the end state and attaches a new DisplayNextView that carries the activity
 * and order given at construction.
 */
package com.galvenia.android.ui.scaleanimation;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Grows or shrinks a view from or to its centre. When the animation ends, DisplayNextView acts on
 * the order given here (KEY_SECONDPAGE removes the panel).
 */
public class ScaleAnimationHelper {
	private static final int DURATION = 300;
	private Activity ac;
	private int order;

	public ScaleAnimationHelper(Activity ac, int order) {
		this.ac = ac;
		this.order = order;
	}

	/**
	 * Grows the view from nothing to its full size.
	 */
	public void ScaleOutAnimation(View view) {
		start(view, new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
	}

	/**
	 * Shrinks the view from its full size to nothing, and keeps it so until it is removed.
	 */
	public void ScaleInAnimation(View view) {
		start(view, new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
	}

	private void start(View view, ScaleAnimation animation) {
		animation.setDuration(DURATION);
		// Without fill-after, the view would jump back to its starting scale once the animation
		// ends.
		animation.setFillAfter(true);
		// A new listener is made for each animation, all carrying the same activity and order.
		animation.setAnimationListener(new DisplayNextView(ac, order));
		view.startAnimation(animation);
	}
}
