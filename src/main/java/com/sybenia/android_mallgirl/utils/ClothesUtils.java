package com.sybenia.android_mallgirl.utils;

import com.sybenia.android_mallgirl.layer.PersonLayer;

public class ClothesUtils {
	/**
	 * 获取衣服分类对应的索引index
	 * @param catId catId
	 * @return catId索引
	 */
	public static int getIndexFromCatId(int catId) {
		// Several category ids share one index, and any unlisted id falls back to 0, the same
		// index as ID_CLOTHES.
		switch (catId) {
		case PersonLayer.ID_CLOTHES:
			return 0;
		case PersonLayer.ID_PANTS:
		case PersonLayer.ID_FATPANS:
			return 1;
		case PersonLayer.ID_DRESSES:
			return 2;
		case PersonLayer.ID_SHOES:
		case PersonLayer.ID_BOOTS:
			return 3;
		case PersonLayer.ID_BAGS:
			return 4;
		case PersonLayer.ID_EARRINGS:
		case PersonLayer.ID_BRACELETS:
		case PersonLayer.ID_JEWERLYS:
		case PersonLayer.ID_GLASSES:
		case PersonLayer.ID_WATCH:
		case PersonLayer.ID_HAT:
		case PersonLayer.ID_BALLOON:
			return 5;
		default:
			return 0;
		}	
		
	}
}
