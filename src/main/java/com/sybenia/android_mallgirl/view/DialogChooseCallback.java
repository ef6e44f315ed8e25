package com.sybenia.android_mallgirl.view;

public interface DialogChooseCallback {
	/**
	 * @param isRight true for the right (negative) button, false for the left (positive) one
	 */
	void callback(boolean isRight);
}
