// Stand-in for the WiEngine 2D engine: plain Java, draws nothing. Hides and shows its node the given number
// of times.
package com.wiyun.engine.actions;

public class Blink extends IntervalAction {
	private final int times;

	private Blink(float duration, int times) {
		super(duration);
		this.times = times;
	}

	public static Blink make(float duration, int times) {
		return new Blink(duration, times);
	}

	@Override
	void update(float t) {
		float slice = 1f / times;
		target.setVisible(t % slice > slice / 2);
	}
}
