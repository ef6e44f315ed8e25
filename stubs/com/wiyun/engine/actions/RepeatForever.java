// Stand-in for the WiEngine 2D engine: plain Java, draws nothing. Restarts its action each time it ends;
// never done.
package com.wiyun.engine.actions;

import com.wiyun.engine.nodes.Node;

public class RepeatForever extends Action {
	private final IntervalAction action;

	private RepeatForever(IntervalAction action) {
		this.action = action;
	}

	public static RepeatForever make(IntervalAction action) {
		return new RepeatForever(action);
	}

	@Override
	void start(Node node) {
		super.start(node);
		action.start(node);
	}

	@Override
	void step(float dt) {
		action.step(dt);
		while (action.isDone()) {
			float over = action.elapsed - action.duration;
			action.stop();
			action.start(target);
			if (over <= 0 || action.duration <= 0) {
				break;
			}
			action.step(over);
		}
	}

	@Override
	boolean isDone() {
		return false;
	}
}
