// Stand-in for the WiEngine 2D engine: plain Java, draws nothing. Frames shown one after another, delay
// seconds each.
package com.wiyun.engine.nodes;

import com.wiyun.engine.BaseObject;
import com.wiyun.engine.opengl.Texture2D;

public class Animation extends BaseObject {
	private final float delay;
	private final Texture2D[] frames;

	public Animation(int id, float delay, Texture2D[] frames) {
		this.delay = delay;
		this.frames = frames;
	}

	public float getDuration() {
		return delay * frames.length;
	}

	/** The frame shown at normalised time t. */
	public Texture2D getFrame(float t) {
		return frames[Math.max(0, Math.min(frames.length - 1, (int) (t * frames.length)))];
	}
}
