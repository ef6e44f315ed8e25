/*
 * Builds file paths for a promotion folder under Global.APP_PATH as StringBuilders, so callers can
 * keep appending to them. For dirName "x", the path is APP_PATH + "x" + separator, then
 * "resource/" or "ui/", then an optional file name.
 */
package com.sybenia.android_mallgirl.utils;

import com.sybenia.android_mallgirl.Global;

import java.io.File;

public class PromotionUtils {
	/**
	 * No separator is added between PATH and dirName, so PATH must already end in one.
	 */
	private static String PATH = Global.APP_PATH;
	
	public static StringBuilder getPromotionDir (String dirName) {
		StringBuilder sb = new StringBuilder();
		sb.append(PATH).append(dirName).append(File.separator);
		return sb;
	}

	public static StringBuilder getPromotionResDir (String dirName) {
		StringBuilder sb = getPromotionDir(dirName);
		sb.append("resource/");
		return sb;
	}
	
	public static StringBuilder getPromotionUiDir (String dirName) {
		StringBuilder sb = getPromotionDir(dirName);
		sb.append("ui/");
		return sb;
	}
	
	/** 获取活动资源文件path
	 * @param fileName
	 * @return
	 */
	public static StringBuilder getPromotionResPath (String dirName, String fileName) {
		StringBuilder sb = getPromotionResDir(dirName);
		sb.append(fileName);
		return sb;
	}
	
	/** 获取活动UI文件path
	 * @param fileName
	 * @return
	 */
	public static StringBuilder getPromotionUiPath (String dirName, String fileName) {
		StringBuilder sb = getPromotionUiDir(dirName);
		sb.append(fileName);
		return sb;
	}
}
