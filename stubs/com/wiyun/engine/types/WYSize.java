// Stand-in for the WiEngine 2D engine: plain Java, draws nothing. A size in base-size units.
package com.wiyun.engine.types;

public class WYSize {
	public float width;
	public float height;

	public WYSize(float width, float height) {
		this.width = width;
		this.height = height;
	}
}
