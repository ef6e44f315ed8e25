// Stand-in for the WiEngine 2D engine: plain Java, draws nothing. A text with its font size and colour; no
// text is rendered, so it has no texture.
package com.wiyun.engine.nodes;

import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYColor3B;

public class Label extends Node {
	private volatile String text;
	private float fontSize;
	private WYColor3B color;

	public static Label make(String text, float fontSize) {
		Label label = new Label();
		label.text = text;
		label.fontSize = fontSize;
		return label;
	}

	public static Label make(String text, float fontSize, String fontPath, boolean isFile, float width) {
		return make(text, fontSize);
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setColor(WYColor3B color) {
		this.color = color;
	}

	/** Always null: TextureManager.removeTexture accepts it. */
	public Texture2D getTexture() {
		return null;
	}

	@Override
	String what() {
		return "\"" + text + "\"";
	}
}
