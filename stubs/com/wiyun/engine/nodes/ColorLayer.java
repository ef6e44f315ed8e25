// Stand-in for the WiEngine 2D engine: plain Java, draws nothing. A solid-colour layer.
package com.wiyun.engine.nodes;

import com.wiyun.engine.types.WYColor4B;

public class ColorLayer extends Layer {
	private final WYColor4B color;

	private ColorLayer(WYColor4B color) {
		this.color = color;
	}

	public static ColorLayer make(WYColor4B color) {
		return new ColorLayer(color);
	}

	@Override
	String what() {
		return "rgba(" + color.r + "," + color.g + "," + color.b + "," + color.a + ")";
	}
}
