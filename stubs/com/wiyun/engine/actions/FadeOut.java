// Stand-in for the WiEngine 2D engine: plain Java, draws nothing. A fade to transparent; with nothing drawn
// it only takes its time.
package com.wiyun.engine.actions;

public class FadeOut extends IntervalAction {
	private FadeOut(float duration) {
		super(duration);
	}

	public static FadeOut make(float duration) {
		return new FadeOut(duration);
	}
}
