/*
 * Callbacks that receive a request's response text or an error description.
 */
package com.galvenia.android.network;

public interface RequestListener {
	public void onComplete(String result);
	public void onError(String error);
}
