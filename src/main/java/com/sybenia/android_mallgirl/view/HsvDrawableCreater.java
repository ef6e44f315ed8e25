/*
 * Single method that builds a Drawable from a unique name and HSV values.
 */
package com.sybenia.android_mallgirl.view;

import android.graphics.drawable.Drawable;

public interface HsvDrawableCreater {
	Drawable createDrawable(String uniqueName, int[] hsv);
}
