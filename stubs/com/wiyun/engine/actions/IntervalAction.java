// Stand-in for the WiEngine 2D engine: plain Java, draws nothing. An action with a duration in seconds; its
// effect is update(t) for normalised time t from 0 to 1.
package com.wiyun.engine.actions;

import com.wiyun.engine.nodes.Node;

public abstract class IntervalAction extends Action implements Cloneable {
	float duration, elapsed;

	IntervalAction(float duration) {
		this.duration = duration;
	}

	@Override
	void start(Node node) {
		elapsed = 0;
		super.start(node);
	}

	@Override
	void step(float dt) {
		elapsed += dt;
		float t = duration <= 0 ? 1 : Math.min(1, elapsed / duration);
		update(t);
		if (callback != null) {
			callback.onUpdate(hashCode(), t);
		}
	}

	@Override
	boolean isDone() {
		return elapsed >= duration;
	}

	void update(float t) {
	}

	/** The action run backwards; by default the same action. */
	public IntervalAction reverse() {
		return copy();
	}

	/** An independent copy, not yet run and without callback. */
	public IntervalAction copy() {
		try {
			IntervalAction copy = (IntervalAction) clone();
			copy.callback = null;
			copy.target = null;
			copy.started = false;
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
