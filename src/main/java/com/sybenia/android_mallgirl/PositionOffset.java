package com.sybenia.android_mallgirl;

import com.wiyun.engine.nodes.Node;

public class PositionOffset {
	/**
	 * 位置矫正，按屏幕适配标志给坐标加上偏移
	 * 
	 * @param p
	 *            需要矫正的结点
	 * @param x
	 *            正常情况下要设置的X坐标
	 * @param y
	 *            正常情况下要设置的Y坐标
	 */
	public static void setPos(Node p, float x, float y) {
		// Flag 1 shifts Y, flag 2 shifts X, and any other value leaves both unchanged. E.g.
		// correction 20 with flag 1 moves (100, 200) to (100, 220).
		switch (App.screenAdapterFlag) {
		case App.SCREEN_FLAG_WIDTH:
			y += App.correction;
			break;
		case App.SCREEN_FLAG_HEIGHT:
			x += App.correction;
			break;
		default:
			break;
		}
		p.setPosition(x, y);
	}

	/**
	 * 适配标志为2时返回矫正后的X
	 * 
	 * @param x
	 * @return
	 */
	public static float getCorrectX(float x) {

		// Same rule as setPos, applied to X only.
		if (App.screenAdapterFlag == App.SCREEN_FLAG_HEIGHT) {
			return x + App.correction;
		}
		return x;

	}

	/**
	 * 适配标志为1时返回矫正后的Y
	 * 
	 * @param y
	 * @return
	 */
	public static float getCorrectY(float y) {

		if (App.screenAdapterFlag == App.SCREEN_FLAG_WIDTH) {
			return y + App.correction;
		}
		return y;

	}

}
