// Stand-in for the WiEngine 2D engine: plain Java, draws nothing. A tappable picture: the Director fires it
// when a tap lands on its normal image, if it is enabled and visible.
package com.wiyun.engine.nodes;

import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.utils.TargetSelector;

public class Button extends Node {
	private volatile Texture2D normal;
	private volatile Node normalNode;
	private TargetSelector selector;
	volatile boolean enabled = true;

	/** Images are drawable ids; 0 means none. */
	public static Button make(int normal, int selected, int disabled, int focused, TargetSelector selector) {
		// Only the normal image is kept: the selected, disabled and focused ones are ignored,
		// whereas WiEngine shows them while the button is pressed, disabled or focused.
		Button button = new Button();
		button.normal = normal == 0 ? null : Texture2D.makePNG(normal);
		button.selector = selector;
		return button;
	}

	public static Button make(int normal, int selected, Node target, String method) {
		return make(normal, 0, 0, 0, new TargetSelector(target, method, null));
	}

	public static Button make(Node normal, Node selected, Node disabled, Node focused, TargetSelector selector) {
		// Here too only the normal node is kept.
		Button button = new Button();
		button.normalNode = normal;
		button.selector = selector;
		return button;
	}

	public static Button make(Node normal, Node selected, Node disabled, Node focused, Node target, String method) {
		return make(normal, selected, disabled, focused, new TargetSelector(target, method, null));
	}

	public static Button from_2(int pointer) {
		return (Button) fromPointer(pointer);
	}

	public void setTexture(Texture2D normal, Texture2D selected, Texture2D disabled, Texture2D focused) {
		this.normal = normal;
		normalNode = null;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	void fire() {
		selector.invoke();
	}

	Texture2D image() {
		Node node = normalNode;
		return node instanceof Sprite ? ((Sprite) node).getTexture() : normal;
	}

	@Override
	float width() {
		Texture2D t = image();
		return t == null ? 0 : t.getWidth();
	}

	@Override
	float height() {
		Texture2D t = image();
		return t == null ? 0 : t.getHeight();
	}

	@Override
	String what() {
		return "'" + image() + "'" + (enabled ? "" : " disabled");
	}
}
