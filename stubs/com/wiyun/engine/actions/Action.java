// Stand-in for the WiEngine 2D engine: plain Java, draws nothing. An action that runs on a node while the
// Director ticks, reporting its start, progress and stop to its Callback.
package com.wiyun.engine.actions;

import com.wiyun.engine.BaseObject;
import com.wiyun.engine.nodes.Node;

public abstract class Action extends BaseObject {
	public interface Callback {
		void onStart(int action);

		void onStop(int action);

		void onUpdate(int action, float t);
	}

	Callback callback;
	Node target;
	boolean started;

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/** Engine use: advances the action on its node by dt seconds; true once it is done. */
	public boolean tick(Node node, float dt) {
		if (!started) {
			started = true;
			start(node);
		}
		step(dt);
		if (!isDone()) {
			return false;
		}
		stop();
		return true;
	}

	void start(Node node) {
		target = node;
		if (callback != null) {
			callback.onStart(hashCode());
		}
	}

	abstract void step(float dt);

	abstract boolean isDone();

	void stop() {
		if (callback != null) {
			callback.onStop(hashCode());
		}
	}
}
