// Stand-in for the WiEngine 2D engine: plain Java, draws nothing. Common base of nodes, textures
// and actions; the native autorelease pool is not needed, so both calls do nothing.
package com.wiyun.engine;

public class BaseObject {
	public BaseObject autoRelease() {
		return this;
	}

	public void autoRelease(boolean flag) {
	}
}
