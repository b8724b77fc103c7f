/*
 * Listener interface with one no-argument callback, Keyboard_hide, for implementers to handle.
 */
package com.galvenia.android.chat;

public interface KeyboardCallback {
	public void Keyboard_hide();
}
