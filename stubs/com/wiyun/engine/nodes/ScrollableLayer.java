// Stand-in for the WiEngine 2D engine: plain Java, draws nothing. A scroll view (used only by dead code):
// scrollable children are ordinary children here and nothing scrolls.
package com.wiyun.engine.nodes;

import java.util.ArrayList;
import java.util.List;

public class ScrollableLayer extends Layer {
	private final List<Node> scrollables = new ArrayList<Node>();

	public static ScrollableLayer make() {
		return new ScrollableLayer();
	}

	public void setVertical(boolean vertical) {
	}

	public void setLeftMargin(float margin) {
	}

	public void setVerticalThumb(Node thumb) {
	}

	public void setThumbFadeOutTime(float seconds) {
	}

	public void addScrollableChild(Node child) {
		scrollables.add(child);
		addChild(child);
	}

	public void removeAllScrollableChildrenLocked(boolean cleanup) {
		for (Node child : scrollables) {
			removeChild(child, cleanup);
		}
		scrollables.clear();
	}
}
