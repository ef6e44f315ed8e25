package com.sybenia.android_mallgirl.view;

import com.sybenia.android_mallgirl.bean.GridItem;

/**
 * 用于在用户点击购买按钮时处理购买业务逻辑
 */
public interface OnGridItemBuyListener
{
	/**
	 * Called with the clicked grid item and its position in the grid.
	 */
	public boolean onGridItemBuyClick(GridItem gridItem,
			int index);
}
