/*
 * Touch handling runs in two stages. onInterceptTouchEvent watches the moves and takes the gesture
 * once it is a downward pull at the child's start. From then on onTouchEvent owns the gesture: it
 * shows the header past the pull distance and, on release past it, enters the refreshing state.
 * While refreshing, no new pull starts until onRefreshComplete clears the flag. Subclasses supply
 * the child view and the at-start test.
 */
package com.galvenia.android.pushrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A vertical layout holding a progress header and the refreshable view. Pulling down while the
 * refreshable view is at its start, farther than the header's pull distance, calls the
 * OnRefreshListener; the header shows until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		PULL_FROM_START
	}

	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	// How far, in dp, the finger must pull down to start a refresh.
	private static final int PULL_DISTANCE_DIP = 60;

	private T mRefreshableView;
	private ProgressBar mHeader;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mIsBeingDragged = false;
	private boolean mIsRefreshing = false;
	private float mInitialY;
	private float mInitialX;
	/**
	 * The system touch slop in pixels; a move shorter than this never starts a drag.
	 */
	private int mTouchSlop;
	private int mPullDistance;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Example: at density 2.0, 60 dp gives 120 px.
		mPullDistance = (int) (PULL_DISTANCE_DIP * context.getResources().getDisplayMetrics().density);

		// Added first, so the header sits above the refreshable view.
		mHeader = new ProgressBar(context);
		mHeader.setVisibility(View.GONE);
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		headerParams.gravity = Gravity.CENTER_HORIZONTAL;
		addView(mHeader, headerParams);

		// Called from the superclass constructor, before subclass fields are initialised, so
		// implementations must not rely on their own fields.
		mRefreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 gives the view all the height left under the header.
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * True when the refreshable view shows its first item at the top.
	 */
	protected abstract boolean isReadyForPullStart();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final Mode getCurrentMode() {
		return mMode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void onRefreshComplete() {
		// The owner must call this after each refresh, because until then no new pull is
		// intercepted.
		mIsRefreshing = false;
		mHeader.setVisibility(View.GONE);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mInitialX = event.getX();
			// Each new touch resets the drag, so a gesture that never became a pull does not carry
			// over.
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mInitialY;
			// Example: with a 16 px slop and a move 30 px down and 10 px sideways at the top, dy
			// 30 is above 16 and above 10, so the pull is taken.
			if (!mIsRefreshing && isReadyForPullStart() && dy > mTouchSlop
					&& dy > Math.abs(event.getX() - mInitialX)) {
				mIsBeingDragged = true;
			}
			break;
		default:
			break;
		}
		// Returning true takes the gesture from the child, and the following events go to
		// onTouchEvent.
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Events are declined unless a pull was intercepted.
		if (!mIsBeingDragged) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The header shows once the pull is far enough to refresh on release.
			mHeader.setVisibility(event.getY() - mInitialY >= mPullDistance ? View.VISIBLE : View.GONE);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			// ACTION_CANCEL never refreshes, even when the finger is past the distance.
			if (event.getAction() == MotionEvent.ACTION_UP && event.getY() - mInitialY >= mPullDistance) {
				mIsRefreshing = true;
				mHeader.setVisibility(View.VISIBLE);
				if (mOnRefreshListener != null) {
					// The header stays visible after this until onRefreshComplete.
					mOnRefreshListener.onRefresh(this);
				}
			} else {
				mHeader.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
		return true;
	}
}
