package com.sybenia.android_mallgirl.utils;

public class StringUtils {
	/**
	 * Replaces the placeholders {0}, {1}, ... with values in array order, e.g. "{0} costs {1}" with
	 * {"Tea", "5"} gives "Tea costs 5".
	 */
	public static String replaceString(String str, String[] values) {
		for (int i = 0; i < values.length; i++) {
			str = str.replace("{" + i + "}", values[i]);
		}
		return str;
	}
}
