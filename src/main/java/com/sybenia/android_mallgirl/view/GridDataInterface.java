package com.sybenia.android_mallgirl.view;

import com.sybenia.android_mallgirl.bean.GridItem;

public interface GridDataInterface {
	
	/**
	 * 获取该导航界面的item数量
	 * 
	 * @return 返回数量
	 */
	int size();
	
	/**
	 * 获取导航界面某一item的数据
	 * 
	 * @param index
	 * @return
	 */
	GridItem getItem(int index);
}
