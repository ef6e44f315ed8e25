package com.sybenia.android_mallgirl.utils;

import com.wiyun.engine.filters.ColorMatrix;

/**
 * HsvUtils for the engine's ColorMatrix. Each call applies after the previous ones on the same
 * matrix, so hue, saturation and brightness in turn match HsvUtils.getColorMatrix.
 */
public class WiEngineHsvUtils {
	/**
	 * @param degree clamped to [-180,180]
	 */
	public static void adjustHue(ColorMatrix cm, int degree) {
		android.graphics.ColorMatrix step = new android.graphics.ColorMatrix();
		HsvUtils.adjustHue(step, degree);
		concat(cm, step);
	}

	/**
	 * @param saturation offset from 100 percent, e.g. -20 gives 0.8
	 */
	public static void adjustSaturation(ColorMatrix cm, int saturation) {
		android.graphics.ColorMatrix step = new android.graphics.ColorMatrix();
		HsvUtils.adjustSaturation(step, (saturation + 100) / 100.0F);
		concat(cm, step);
	}

	/**
	 * @param brightness offset from 100 percent, e.g. -20 gives 0.8
	 */
	public static void adjustBrightness(ColorMatrix cm, int brightness) {
		android.graphics.ColorMatrix step = new android.graphics.ColorMatrix();
		HsvUtils.adjustValue(step, (brightness + 100) / 100.0F);
		concat(cm, step);
	}

	private static void concat(ColorMatrix cm, android.graphics.ColorMatrix step) {
		android.graphics.ColorMatrix all = new android.graphics.ColorMatrix(cm.getArray());
		all.postConcat(step);
		cm.set(all.getArray());
	}
}
