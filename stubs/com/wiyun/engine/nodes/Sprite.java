// Stand-in for the WiEngine 2D engine: plain Java, draws nothing. A picture; its size is its texture's.
package com.wiyun.engine.nodes;

import com.wiyun.engine.opengl.Texture2D;

public class Sprite extends Node {
	private volatile Texture2D texture;

	public static Sprite make(int resId) {
		return make(Texture2D.makePNG(resId));
	}

	public static Sprite make(Texture2D texture) {
		Sprite sprite = new Sprite();
		sprite.texture = texture;
		return sprite;
	}

	public static Sprite from_3(int pointer) {
		return (Sprite) fromPointer(pointer);
	}

	/** Null leaves the sprite without a picture. */
	public void setTexture(Texture2D texture) {
		this.texture = texture;
	}

	public Texture2D getTexture() {
		return texture;
	}

	@Override
	float width() {
		Texture2D t = texture;
		return t == null ? 0 : t.getWidth();
	}

	@Override
	float height() {
		Texture2D t = texture;
		return t == null ? 0 : t.getHeight();
	}

	@Override
	String what() {
		Texture2D t = texture;
		return t == null ? null : "'" + t + "'";
	}
}
