package com.sybenia.android_mallgirl.utils;

import java.io.File;

public class EventUtils {
	private static final String[] DISCOUNT_FILES = { "discount_wall.png", "discount_introduce.png",
			"discount_go.png" };
	private static final String[] PROMOTION_FILES = { "promotion_wall.png", "promotion_introduce.png",
			"promotion_go.png", "promotion_download.png" };

	/**
	 * True when every discount UI file exists in dir and is not empty
	 */
	public static boolean checkDiscountFileComplete(File dir) {
		return checkFiles(dir, DISCOUNT_FILES);
	}

	/**
	 * True when every promotion UI file exists in uiDir and is not empty
	 */
	public static boolean checkPromotionFileComplete(File uiDir) {
		return checkFiles(uiDir, PROMOTION_FILES);
	}

	private static boolean checkFiles(File dir, String[] names) {
		for (String name : names) {
			if (new File(dir, name).length() == 0) {
				return false;
			}
		}
		return true;
	}
}
