package com.sybenia.android_mallgirl.utils;

import android.util.Log;

import java.lang.reflect.Field;

public class FieldUtils {
	/**
	 * Sets a field, which may be private or declared in a superclass. Failures are logged, not thrown.
	 */
	public static void setFieldValue(Object target, String fieldName, Object value) {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(fieldName);
				field.setAccessible(true);
				field.set(target, value);
				return;
			} catch (NoSuchFieldException e) {
				// keep looking in the superclass
			} catch (Exception e) {
				Log.e("FieldUtils", "Couldn't set " + fieldName, e);
				return;
			}
		}
		Log.e("FieldUtils", "No field " + fieldName);
	}
}
