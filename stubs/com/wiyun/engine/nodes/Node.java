// Stand-in for the WiEngine 2D engine: plain Java, draws nothing. A scene-graph node: children in
// z then insertion order, tags, placement in base-size units (y up), visibility and actions. Safe
// to change from any thread: children and actions are copy-on-write lists, read from snapshots.
package com.wiyun.engine.nodes;

import com.wiyun.engine.BaseObject;
import com.wiyun.engine.actions.Action;
import com.wiyun.engine.types.WYRect;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Node extends BaseObject {
	static final Object LOCK = new Object();
	static final float[] IDENTITY = { 1, 0, 0, 1, 0, 0 };
	private static final Map<Integer, Node> POINTERS = new HashMap<Integer, Node>();
	private static int nextPointer = 1;

	private final CopyOnWriteArrayList<Node> children = new CopyOnWriteArrayList<Node>();
	private final CopyOnWriteArrayList<Action> actions = new CopyOnWriteArrayList<Action>();
	volatile Node parent;
	private int z, tag = -1, pointer;
	volatile float x, y, anchorX = 0.5f, anchorY = 0.5f, scaleX = 1, scaleY = 1, rotation, width, height;
	volatile boolean visible = true, relativeAnchorPoint = true;
	private volatile boolean actionsPaused;
	/** Node to scene transform {a, b, c, d, tx, ty}, set by visit. */
	float[] world = IDENTITY;

	protected Node() {
	}

	public void addChild(Node child) {
		addChild(child, child.z, child.tag);
	}

	public void addChild(Node child, int z) {
		addChild(child, z, child.tag);
	}

	public void addChild(Node child, int z, int tag) {
		synchronized (LOCK) {
			if (child.parent != null) {
				child.parent.children.remove(child);
			}
			child.parent = this;
			child.z = z;
			child.tag = tag;
			int i = 0;
			while (i < children.size() && children.get(i).z <= z) {
				i++;
			}
			children.add(i, child);
		}
	}

	public void removeChild(Node child, boolean cleanup) {
		synchronized (LOCK) {
			if (child == null || !children.remove(child)) {
				return;
			}
			child.parent = null;
		}
		if (cleanup) {
			child.cleanup();
		}
	}

	public void removeChild(int tag, boolean cleanup) {
		removeChild(getChild(tag), cleanup);
	}

	public void removeAllChildren(boolean cleanup) {
		for (Node child : children) {
			removeChild(child, cleanup);
		}
	}

	private void cleanup() {
		actions.clear();
		for (Node child : children) {
			child.cleanup();
		}
	}

	public Node getChild(int tag) {
		for (Node child : children) {
			if (child.tag == tag) {
				return child;
			}
		}
		return null;
	}

	/** A handle for from_2/from_3: an id in a registry that Director.end clears. */
	public int getPointer() {
		synchronized (POINTERS) {
			if (pointer == 0) {
				pointer = nextPointer++;
			}
			POINTERS.put(pointer, this);
			return pointer;
		}
	}

	public int getChildPointer(int tag) {
		Node child = getChild(tag);
		return child == null ? 0 : child.getPointer();
	}

	static Node fromPointer(int pointer) {
		synchronized (POINTERS) {
			return POINTERS.get(pointer);
		}
	}

	static void clearPointers() {
		synchronized (POINTERS) {
			POINTERS.clear();
		}
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getPositionX() {
		return x;
	}

	public float getPositionY() {
		return y;
	}

	public void setAnchor(float ax, float ay) {
		anchorX = ax;
		anchorY = ay;
	}

	public void setAnchorX(float ax) {
		anchorX = ax;
	}

	public void setAnchorY(float ay) {
		anchorY = ay;
	}

	public void setScale(float scale) {
		setScale(scale, scale);
	}

	public void setScale(float sx, float sy) {
		scaleX = sx;
		scaleY = sy;
	}

	public void setScaleY(float sy) {
		scaleY = sy;
	}

	public void setRotation(float degrees) {
		rotation = degrees;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setContentSize(float w, float h) {
		width = w;
		height = h;
	}

	public void setRelativeAnchorPoint(boolean relative) {
		relativeAnchorPoint = relative;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	/** Nothing is drawn, so clipping has no effect. */
	public void setClipRect(WYRect rect, boolean flag) {
	}

	/** The action starts on the next Director tick while this node is in the running scene. */
	public void runAction(Action action) {
		actions.add(action);
	}

	public void stopAllActions() {
		actions.clear();
	}

	public void pauseAllActions() {
		actionsPaused = true;
	}

	public void resumeAllActions() {
		actionsPaused = false;
	}

	void stepActions(float dt) {
		if (actionsPaused) {
			return;
		}
		for (Action action : actions) {
			if (actions.contains(action) && action.tick(this, dt)) {
				actions.remove(action);
			}
		}
	}

	float width() {
		return width;
	}

	float height() {
		return height;
	}

	/** Picture name or text for Director.describe, or null. */
	String what() {
		return null;
	}

	/** Adds this node and its descendants in drawing order, setting their world transforms. */
	void visit(List<Node> out, float[] parentWorld, boolean visibleOnly) {
		if (visibleOnly && !visible) {
			return;
		}
		float ax = anchorX * width(), ay = anchorY * height();
		float[] m = parentWorld;
		if (!relativeAnchorPoint) {
			m = mul(m, 1, 0, 0, 1, ax, ay);
		}
		m = mul(m, 1, 0, 0, 1, x, y);
		double r = Math.toRadians(-rotation);
		float cos = (float) Math.cos(r), sin = (float) Math.sin(r);
		m = mul(m, cos, sin, -sin, cos, 0, 0);
		m = mul(m, scaleX, 0, 0, scaleY, -ax * scaleX, -ay * scaleY);
		world = m;
		out.add(this);
		for (Node child : children) {
			child.visit(out, m, visibleOnly);
		}
	}

	private static float[] mul(float[] m, float a, float b, float c, float d, float tx, float ty) {
		return new float[] { m[0] * a + m[2] * b, m[1] * a + m[3] * b, m[0] * c + m[2] * d, m[1] * c + m[3] * d,
				m[0] * tx + m[2] * ty + m[4], m[1] * tx + m[3] * ty + m[5] };
	}

	/** Whether the world bounding box of this node's content holds the point. */
	boolean contains(float px, float py) {
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (int i = 0; i < 4; i++) {
			float cx = (i & 1) * width(), cy = (i >> 1) * height();
			float wx = world[0] * cx + world[2] * cy + world[4], wy = world[1] * cx + world[3] * cy + world[5];
			minX = Math.min(minX, wx);
			maxX = Math.max(maxX, wx);
			minY = Math.min(minY, wy);
			maxY = Math.max(maxY, wy);
		}
		return px >= minX && px <= maxX && py >= minY && py <= maxY;
	}
}
