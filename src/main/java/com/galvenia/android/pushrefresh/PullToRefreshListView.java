/*
 * Supplies a plain ListView as the refreshable child and decides when a pull may start, using the
 * first child's position. setAdapter and setSelection only forward to that ListView.
 */
package com.galvenia.android.pushrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galvenia.android.chat.KeyboardCallback;

/**
 * A ListView that is refreshed by pulling down at its top. Touching it hides the keyboard through
 * the KeyboardCallback.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	private KeyboardCallback callback;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView listView = getRefreshableView();
		// An empty list, or one not yet laid out, counts as at its top, so a pull can start.
		if (listView.getCount() == 0 || listView.getChildCount() == 0) {
			return true;
		}
		View first = listView.getChildAt(0);
		// Example: with an 8 px top padding at first position 0, a first child top of 8 allows a
		// pull, while a top of 3 means the list is scrolled.
		return listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop();
	}

	public void SetCallback(KeyboardCallback callback) {
		this.callback = callback;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setSelection(int position) {
		getRefreshableView().setSelection(position);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN hides the keyboard, once per gesture, before the event reaches the pull
		// handling.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && callback != null) {
			callback.Keyboard_hide();
		}
		return super.dispatchTouchEvent(ev);
	}
}
