/*
 * Scene that wraps one ViewLayer, adds it as its child with auto-release on, and forwards back-key
 * presses to that layer's onBackClick.
 */
package com.sybenia.android_mallgirl;

import com.sybenia.android_mallgirl.layer.view.ViewLayer;
import com.wiyun.engine.nodes.Scene;

public class BaseScene extends Scene {
	private ViewLayer viewLayer;

	public BaseScene(ViewLayer viewLayer) {
		this.viewLayer = viewLayer;

		this.addChild(viewLayer);

		autoRelease(true);

	}

	@Override
	protected boolean onBackButton() {
		// 监听返回键触发的事件
		viewLayer.onBackClick();
		autoRelease(true);
		return false;
	}

	public ViewLayer getViewLayer() {
		return viewLayer;
	}

	/**
	 * Back-press callback; BaseActivity's implementation returns true after playing the back
	 * transition.
	 */
	public interface OnSceneBackListener {
		public boolean onSceneBack();
	}

}
