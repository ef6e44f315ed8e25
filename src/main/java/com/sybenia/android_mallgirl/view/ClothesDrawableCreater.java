/*
 * Callback contract: turn one Commodity into a Drawable to display.
 */
package com.sybenia.android_mallgirl.view;

import android.graphics.drawable.Drawable;

import com.sybenia.android_mallgirl.bean.Commodity;

public interface ClothesDrawableCreater {
	Drawable createDrawable(Commodity commodity);
}
