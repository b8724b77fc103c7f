/*
 * Lays the menu at x 0 and the content right after it at the menu's width, then scrolls the whole
 * layout. A scroll x equal to the menu width shows only the content; a scroll x of 0 shows the
 * menu with the content pushed right. openLeft and close set isOpen, animate the scroll with
 * slideTo and tell the listener. onLayout reapplies the resting scroll, and touch handling closes
 * an open menu when its uncovered content is tapped.
 */
package com.galvenia.android.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds two children: the first is the left menu, the second the content. The content covers the
 * whole layout and slides right by the menu's width to show the menu.
 */
public class LeftRightSliderLayout extends ViewGroup {

	public interface OnLeftRightSliderLayoutStateListener {
		/**
		 * -1 when the left menu opens, 0 when it closes.
		 */
		public void OnLeftRightSliderLayoutStateChanged(int state);

		/**
		 * Returning true makes the layout take the touch from its children.
		 */
		public boolean OnLeftRightSliderLayoutInterceptTouch(MotionEvent ev);
	}

	private static final int SLIDE_DURATION = 250;
	private OnLeftRightSliderLayoutStateListener listener;
	/**
	 * The resting position that onLayout restores: true means scroll x 0, false means scroll x at
	 * the menu width.
	 */
	private boolean isOpen = false;
	private ValueAnimator animator;

	public LeftRightSliderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnLeftRightSliderLayoutListener(OnLeftRightSliderLayoutStateListener listener) {
		this.listener = listener;
	}

	public boolean isClose() {
		return !isOpen;
	}

	public void openLeft() {
		isOpen = true;
		slideTo(0);
		if (listener != null)
			listener.OnLeftRightSliderLayoutStateChanged(-1);
	}

	public void close() {
		isOpen = false;
		slideTo(getMenuWidth());
		if (listener != null)
			listener.OnLeftRightSliderLayoutStateChanged(0);
	}

	private int getMenuWidth() {
		return getChildAt(0).getMeasuredWidth();
	}

	// The menu sits left of the content, so scrolling to 0 shows it and scrolling to its width
	// hides it.
	private void slideTo(int x) {
		// Cancelling first keeps two animators from writing scroll x at once.
		if (animator != null)
			animator.cancel();
		// Starts from the current scroll, so reversing mid-slide continues from where the view is
		// instead of jumping.
		animator = ValueAnimator.ofInt(getScrollX(), x);
		animator.setDuration(SLIDE_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo((Integer) animation.getAnimatedValue(), 0);
			}
		});
		animator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		View menu = getChildAt(0);
		// The menu gets the width asked for in its layout params, limited by this layout's width;
		// both children get the full height.
		menu.measure(getChildMeasureSpec(widthMeasureSpec, 0, menu.getLayoutParams().width), exactHeight);
		getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), exactHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int menuWidth = getMenuWidth();
		View content = getChildAt(1);
		getChildAt(0).layout(0, 0, menuWidth, b - t);
		// Example: a 200 px menu in a 480 px layout puts the content at 200 to 680, and a scroll
		// of 200 shows it at 0 to 480.
		content.layout(menuWidth, 0, menuWidth + content.getMeasuredWidth(), b - t);
		// Skipped while sliding, so a relayout during the animation does not snap the view to its
		// end.
		if (animator == null || !animator.isRunning())
			scrollTo(isOpen ? 0 : menuWidth, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (listener != null && listener.OnLeftRightSliderLayoutInterceptTouch(ev))
			return true;
		// While the menu is open, a touch on the visible part of the content closes it.
		return isOpen && ev.getAction() == MotionEvent.ACTION_DOWN
				&& ev.getX() + getScrollX() >= getMenuWidth();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isOpen && ev.getAction() == MotionEvent.ACTION_UP)
			close();
		// Consuming every event keeps the gesture taken in onInterceptTouchEvent coming here until
		// its ACTION_UP.
		return true;
	}
}
