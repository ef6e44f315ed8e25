/*
 * Single no-argument callback; implementers run their action when it is called.
 */
package com.sybenia.android_mallgirl.view;

public interface DialogConfirmCallback {
	void callback();
}
