// Stand-in for the WiEngine 2D engine: plain Java, draws nothing. A container node; like cocos2d, anchor
// (0,0) and not placed by its anchor until setRelativeAnchorPoint(true).
package com.wiyun.engine.nodes;

public class Layer extends Node {
	public Layer() {
		anchorX = 0;
		anchorY = 0;
		relativeAnchorPoint = false;
	}

	public static Layer make() {
		return new Layer();
	}
}
