// Stand-in for the WiEngine 2D engine: plain Java, draws nothing. Moves its node through absolute points;
// each point's t is the seconds taken to reach it from the point before.
package com.wiyun.engine.actions;

import java.util.ArrayList;
import java.util.List;

public class MoveByPath extends IntervalAction {
	private List<float[]> points = new ArrayList<float[]>();

	private MoveByPath() {
		super(0);
	}

	public static MoveByPath make() {
		return new MoveByPath();
	}

	public void addPoint(float x, float y, float t) {
		points.add(new float[] { x, y, t });
		if (points.size() > 1) {
			duration += t;
		}
	}

	@Override
	void update(float t) {
		if (points.isEmpty()) {
			return;
		}
		float e = t * duration;
		float[] from = points.get(0), to = from;
		float f = 1;
		for (int i = 1; i < points.size(); i++) {
			from = points.get(i - 1);
			to = points.get(i);
			f = to[2] <= 0 ? 1 : Math.min(1, e / to[2]);
			if (e <= to[2]) {
				break;
			}
			e -= to[2];
		}
		target.setPosition(from[0] + (to[0] - from[0]) * f, from[1] + (to[1] - from[1]) * f);
	}

	@Override
	public IntervalAction reverse() {
		MoveByPath back = new MoveByPath();
		for (int i = points.size() - 1; i >= 0; i--) {
			float[] p = points.get(i);
			back.addPoint(p[0], p[1], i + 1 < points.size() ? points.get(i + 1)[2] : 0);
		}
		return back;
	}

	@Override
	public IntervalAction copy() {
		MoveByPath copy = (MoveByPath) super.copy();
		copy.points = new ArrayList<float[]>(points);
		return copy;
	}
}
