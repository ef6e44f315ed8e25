// Stand-in for the WiEngine 2D engine: plain Java, draws nothing. The root of a screen; the Director runs
// one at a time and sends it the Back key.
package com.wiyun.engine.nodes;

public class Scene extends Node {
	public Scene() {
		anchorX = 0;
		anchorY = 0;
		relativeAnchorPoint = false;
	}

	public static Scene make() {
		return new Scene();
	}

	/** Default Back handling: pops this screen, or finishes the activity at the root scene. */
	protected boolean onBackButton() {
		Director.getInstance().popScene();
		return true;
	}
}
