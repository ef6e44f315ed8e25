package com.sybenia.android_mallgirl.utils;

public class ClothesUtils {
	/**
	 * 获取衣服分类对应的索引index
	 * @param catId catId
	 * @return catId索引
	 */
	public static int getIndexFromCatId(int catId) {
		// Several category ids share one index, and any unlisted id falls back to 0, the same
		// index as 101.
		switch (catId) {
		case 101:
			return 0;
		case 102:
		case 115:
			return 1;
		case 103:
			return 2;
		case 104:
		case 114:
			return 3;
		case 105:
			return 4;
		case 106:
		case 107:
		case 110:
		case 111:
		case 112:
		case 116:
		case 119:
			return 5;
		default:
			return 0;
		}	
		
	}
}
