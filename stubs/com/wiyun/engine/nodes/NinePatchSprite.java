// Stand-in for the WiEngine 2D engine: plain Java, draws nothing. A stretchable picture (used only by dead
// code).
package com.wiyun.engine.nodes;

import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYRect;

public class NinePatchSprite extends Node {
	private final Texture2D texture;

	private NinePatchSprite(Texture2D texture) {
		this.texture = texture;
	}

	public static NinePatchSprite make(Texture2D texture, WYRect insets) {
		return new NinePatchSprite(texture);
	}

	@Override
	String what() {
		return "'" + texture + "'";
	}
}
