// Stand-in for the WiEngine 2D engine: plain Java, draws nothing. Runs two actions one after the other.
package com.wiyun.engine.actions;

import com.wiyun.engine.nodes.Node;

public class Sequence extends IntervalAction {
	private IntervalAction first, second;
	private int current;

	private Sequence(IntervalAction first, IntervalAction second) {
		super(first.duration + second.duration);
		this.first = first;
		this.second = second;
	}

	public static Sequence make(IntervalAction first, IntervalAction second) {
		return new Sequence(first, second);
	}

	@Override
	void start(Node node) {
		super.start(node);
		current = 0;
		first.start(node);
	}

	@Override
	void update(float t) {
		float e = t * duration;
		if (current == 0) {
			if (e < first.duration) {
				first.update(e / first.duration);
				return;
			}
			first.update(1);
			first.stop();
			current = 1;
			second.start(target);
		}
		if (current == 1) {
			second.update(second.duration <= 0 ? 1 : Math.min(1, (e - first.duration) / second.duration));
		}
	}

	@Override
	void stop() {
		if (current == 1) {
			current = 2;
			second.stop();
		}
		super.stop();
	}

	@Override
	public IntervalAction reverse() {
		return new Sequence(second.reverse(), first.reverse());
	}

	@Override
	public IntervalAction copy() {
		return new Sequence(first.copy(), second.copy());
	}
}
