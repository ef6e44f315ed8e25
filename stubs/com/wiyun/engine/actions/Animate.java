// Stand-in for the WiEngine 2D engine: plain Java, draws nothing. Shows an Animation's frames on its sprite.
package com.wiyun.engine.actions;

import com.wiyun.engine.nodes.Animation;
import com.wiyun.engine.nodes.Sprite;

public class Animate extends IntervalAction {
	private final Animation animation;

	private Animate(Animation animation) {
		super(animation.getDuration());
		this.animation = animation;
	}

	public static Animate make(Animation animation) {
		return new Animate(animation);
	}

	@Override
	void update(float t) {
		if (target instanceof Sprite) {
			((Sprite) target).setTexture(animation.getFrame(t));
		}
	}
}
