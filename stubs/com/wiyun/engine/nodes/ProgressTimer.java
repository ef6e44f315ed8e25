// Stand-in for the WiEngine 2D engine: plain Java, draws nothing. A bar picture filled to a percentage.
package com.wiyun.engine.nodes;

import com.wiyun.engine.opengl.Texture2D;

public class ProgressTimer extends Node {
	private Texture2D texture;
	private int style;
	private volatile float percentage;

	public static ProgressTimer make(int resId) {
		ProgressTimer timer = new ProgressTimer();
		timer.texture = Texture2D.makePNG(resId);
		return timer;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public void setPercentage(float percentage) {
		this.percentage = percentage;
	}

	@Override
	float width() {
		return texture.getWidth();
	}

	@Override
	float height() {
		return texture.getHeight();
	}

	@Override
	String what() {
		return "'" + texture + "' " + percentage + "%";
	}
}
