// Stand-in for the WiEngine 2D engine: plain Java, draws nothing. Turns its node from one angle to another
// (degrees, clockwise).
package com.wiyun.engine.actions;

public class RotateTo extends IntervalAction {
	private final float from, to;

	private RotateTo(float duration, float from, float to) {
		super(duration);
		this.from = from;
		this.to = to;
	}

	public static RotateTo make(float duration, float from, float to) {
		return new RotateTo(duration, from, to);
	}

	@Override
	void update(float t) {
		target.setRotation(from + (to - from) * t);
	}

	@Override
	public IntervalAction reverse() {
		return new RotateTo(duration, to, from);
	}
}
