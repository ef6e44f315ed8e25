/*
 * Shows a rotating transition sprite for each stacked screen. Every TransitionLayer built adds one
 * hidden sprite to a shared list. startTransitionAnimation spins the newest sprite from 90 to -90
 * degrees over one second, and backTransitionAnimation drops the newest and spins the one below
 * it. index records which sprite the latest animation runs on, so the stop callback hides a sprite
 * only if it is still the top of the list.
 */
package com.sybenia.android_mallgirl.layer;

import com.sybenia.android_mallgirl.PositionOffset;
import com.sybenia.android_mallgirl.R;
import com.wiyun.engine.actions.Action;
import com.wiyun.engine.actions.IntervalAction;
import com.wiyun.engine.actions.RotateTo;
import com.wiyun.engine.nodes.Layer;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;

import java.util.ArrayList;

public class TransitionLayerBuilder {

	private ArrayList<Sprite> transitionSpriteList = new ArrayList<Sprite>();
	/**
	 * One texture is shared by every sprite this builder makes.
	 */
	private Texture2D transitionTex = Texture2D.makePNG(R.drawable.transiation);

	private int index;

	public TransitionLayer buildTransitionLayer() {
		return new TransitionLayer();
	}

	/**
	 * 在最上层的跳转精灵上播放旋转动画
	 */
	public void startTransitionAnimation() {
		Sprite sprite = transitionSpriteList.get(transitionSpriteList.size() - 1);
		sprite.getTexture().loadTexture();
		sprite.setVisible(true);
		IntervalAction action = (IntervalAction) RotateTo
				.make(1.0F, 90.0F, -90.0F).autoRelease();
		action.setCallback(new TransitionCallBack());
		sprite.runAction(action);

		index = transitionSpriteList.size() - 1;
	}

	public void backTransitionAnimation() {
		// 移除当前跳转精灵，并在上一个跳转精灵上播放旋转动画
		try {
			// With an empty list or a single sprite, the remove or get throws, and the catch
			// empties the list so nothing is animated.
			transitionSpriteList.remove(transitionSpriteList.size() - 1);
			Sprite sprite = transitionSpriteList
					.get(transitionSpriteList.size() - 1);
			sprite.setVisible(true);
			IntervalAction action = (IntervalAction) RotateTo.make(1.0F, 90.0F,
					-90.0F).autoRelease();
			action.setCallback(new TransitionCallBack());
			sprite.runAction(action);			
			index = transitionSpriteList.size() - 1;
		} catch (Exception e) {
			transitionSpriteList.clear();
			e.printStackTrace();
		}
	}

	public class TransitionLayer extends Layer {

		public TransitionLayer() {

			Sprite transitionSprite = Sprite.make(transitionTex);

			// 跳转动画开始位置在(-200,1160)
			transitionSprite.setRotation(90.0F);
			// With the top-left corner as anchor, the sprite swings about that corner from its
			// off-screen start.
			transitionSprite.setAnchor(0.0F, 1.0F);
			PositionOffset.setPos(transitionSprite, -200.0F, 1160.0F);
			transitionSprite.setVisible(false);
			addChild(transitionSprite);

			transitionSpriteList.add(transitionSprite);

			autoRelease(false);
		}
	}

	class TransitionCallBack implements Action.Callback {

		@Override
		public void onStart(int actionTag) {
		}

		@Override
		public void onStop(int actionTag) {
			// A stop whose index no longer matches the top of the list is ignored; otherwise the
			// top sprite is turned to -180 degrees and hidden.
			if (index != transitionSpriteList.size() - 1) {
				return;
			} else {
				Sprite sprite = transitionSpriteList.get(index);
				sprite.setRotation(-180.0F);
				sprite.setVisible(false);
			}
		}

		@Override
		public void onUpdate(int actionTag, float normalizedTime) {
		}

	}
}
