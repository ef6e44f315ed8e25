/*
 * Recolors a bitmap by drawing it through a color matrix built from a three-value hue, saturation
 * and value setting into a new ARGB_8888 bitmap. getColorMatrix turns the setting into hue,
 * saturation and value matrices with the adjust methods, then chains them. dealImage recycles the
 * bitmap it is given.
 */
package com.sybenia.android_mallgirl.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class HsvUtils {
	/**
	 * 根据设定修改照片Hsv，并回收原图
	 * 
	 * @param bitmap 图片
	 * @param HSV_selected HSV设定
	 * @return 调整后的新图片
	 */
	public static Bitmap dealImage(Bitmap bitmap, int[] HSV_selected) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		
		Bitmap pResult = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(pResult);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(getColorMatrix(HSV_selected)));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		bitmap.recycle();
		
		return pResult;
	}

	/**
	 * 计算颜色矩阵
	 * 
	 * @param HSV_selected HSV设定
	 * @return HSV颜色矩阵
	 */
	public static ColorMatrix getColorMatrix(int[] HSV_selected) {
		// Saturation and value are offsets around 100, so 1.0 means unchanged: {30, -50, 20} gives
		// hue 30, saturation 0.5 and value 1.2.
		float[] HSV = new float[] { HSV_selected[0], HSV_selected[1] + 100, HSV_selected[2] + 100 };
		HSV[1] /= 100.0F;
		HSV[2] /= 100.0F;

		ColorMatrix mValueMatrix = new ColorMatrix();
		ColorMatrix mSaturationMatrix = new ColorMatrix();
		ColorMatrix mHueMatrix = new ColorMatrix();
		ColorMatrix mAllMatrix = new ColorMatrix();

		adjustHue(mHueMatrix, (int) HSV[0]);
		adjustSaturation(mSaturationMatrix, HSV[1]);
		adjustValue(mValueMatrix, HSV[2]);

		// With postConcat, each matrix is applied after the ones before it, so hue is applied
		// first, then saturation, then value.
		mAllMatrix.reset();
		mAllMatrix.postConcat(mHueMatrix);
		mAllMatrix.postConcat(mSaturationMatrix);
		mAllMatrix.postConcat(mValueMatrix);
		return mAllMatrix;
	}

	/**
	 * 调整色相
	 * 
	 * @param cm 写入色相矩阵的目标
	 * @param degree 设定 [-180,180]
	 */
	public static void adjustHue(ColorMatrix cm, int degree) {
		// Clamps to [-180, 180], so 250 becomes 180.
		degree = Math.min(180, Math.max(-180, degree));
		float radians = 1.0F * degree / 180.0F * 3.1415927F;
		// A zero angle leaves cm as it was, which for a new ColorMatrix is the identity.
		if (radians == 0) {
			return;
		}
		float r = (float) Math.cos(radians);
		float s = (float) Math.sin(radians);
		// Each channel is mixed from all three by these luminance weights, scaled by the cosine
		// and sine of the angle. The offset column is zero and the alpha row passes alpha through.
		float lumR = 0.212671F;
		float lumG = 0.715160F;
		float lumB = 0.072169F;
		float[] mat = new float[] { (lumR + r * (1.0F - lumR) + s * -lumR), (lumG + r * -lumG + s * -lumG), (lumB + r
				* -lumB + s * (1.0F - lumB)), 0.0F, 0.0F, (lumR + r * -lumR + s * 0.143F), (lumG + r * (1.0F - lumG) + s
				* 0.14F), (lumB + r * -lumB + s * -0.283F), 0.0F, 0.0F, (lumR + r * -lumR + s * -(1.0F - lumR)), (lumG
				+ r * -lumG + s * lumG), (lumB + r * (1.0F - lumB) + s * lumB), 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F,
				0.0F };

		cm.set(mat);
	}

	/**
	 * 调整饱和度
	 * 
	 * @param cm 写入饱和度矩阵的目标
	 * @param saturation 设定
	 */
	public static void adjustSaturation(ColorMatrix cm, float saturation) {
		// There is no upper bound. At 0 every row holds the same weights, giving grey, and at 0.5
		// R becomes 0.1543.
		saturation = saturation < 0.0F ? 0.0F : saturation;
		float invSat = 1.0F - saturation;
		float R = 0.3086F * invSat;
		float G = 0.6094F * invSat;
		float B = 0.082F * invSat;
		float[] mat = new float[] { (R + saturation), G, B, 0.0F, 0.0F, R, (G + saturation), B, 0.0F, 0.0F, R, G, (B + saturation), 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F };
		cm.set(mat);
	}

	/**
	 * 调整亮度
	 * 
	 * @param cm 写入亮度矩阵的目标
	 * @param value 设定 [-1,1]
	 */
	public static void adjustValue(ColorMatrix cm, float value) {
		value = value < -1 ? -1 : value;
		value = value > 1 ? 1 : value;

		// 1 gives no offset and 0.5 adds -127.5 to R, G and B, so after clamping this can only
		// darken.
		value = (value - 1.0F) * 255.0F;

		float[] mat = new float[] { 1.0F, 0.0F, 0.0F, 0.0F, value, 0.0F, 1.0F, 0.0F, 0.0F, value, 0.0F, 0.0F, 1.0F,
				0.0F, value, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F };
		cm.set(mat);
	}
}
