/*
 * Callback contract: turn an image name string into a Drawable.
 */
package com.sybenia.android_mallgirl.view;

import android.graphics.drawable.Drawable;

public interface DrawableCreater {
	Drawable createDrawable(String img);
}
