// Stand-in for the WiEngine 2D engine: plain Java, draws nothing. Swipeable pages, one shown at a time; a
// swipe or gotoPage reports the page reached through onPageChanged.
package com.wiyun.engine.nodes;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PageControl extends Node {
	public interface IPageControlCallback {
		void onPagePositionChanged(int pageControl, int index, float offset);

		void onPageChanged(int pageControl, int index);

		void onPageClicked(int pageControl, int index);
	}

	private final List<Node> pages = new CopyOnWriteArrayList<Node>();
	private volatile int current;
	private IPageControlCallback callback;

	public static PageControl make() {
		return new PageControl();
	}

	public static PageControl from_2(int pointer) {
		return (PageControl) fromPointer(pointer);
	}

	public void setCallback(IPageControlCallback callback) {
		this.callback = callback;
	}

	public void setPageSpacing(float spacing) {
	}

	public void addPage(Node page) {
		pages.add(page);
	}

	public void setInitialPage(int index) {
		current = index;
	}

	/** Goes to the page, kept within the pages there are. */
	public void gotoPage(int index, int animate) {
		current = Math.max(0, Math.min(pages.size() - 1, index));
		if (callback != null) {
			callback.onPageChanged(getPointer(), current);
		}
	}

	void turn(boolean next) {
		gotoPage(current + (next ? 1 : -1), 1);
	}

	@Override
	String what() {
		int i = current;
		String page = i < pages.size() ? pages.get(i).what() : null;
		return "page " + (i + 1) + "/" + pages.size() + (page == null ? "" : " " + page);
	}
}
