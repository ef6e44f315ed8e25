// Stand-in for the WiEngine 2D engine: plain Java, draws nothing. A 3-D spin; with nothing drawn it only
// takes its time.
package com.wiyun.engine.actions;

public class OrbitCamera extends IntervalAction {
	private OrbitCamera(float duration) {
		super(duration);
	}

	public static OrbitCamera make(float duration, float radius, float deltaRadius, float angleZ, float deltaAngleZ, float angleX,
			float deltaAngleX) {
		return new OrbitCamera(duration);
	}
}
