// Stand-in for the WiEngine 2D engine: plain Java, draws nothing. Decodes picture files; a
// missing or unreadable file fails with its path.
package com.wiyun.engine.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class Utilities {
	private static final Map<Bitmap, String> PATHS = Collections.synchronizedMap(new WeakHashMap<Bitmap, String>());

	public static Bitmap loadPNG(String path, boolean isFile) {
		return load(path);
	}

	public static Bitmap loadJPG(String path, boolean isFile) {
		return load(path);
	}

	private static Bitmap load(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			throw new RuntimeException("Utilities: can't load file '" + path + "'");
		}
		PATHS.put(bitmap, path);
		return bitmap;
	}

	/** The file a bitmap was loaded from, or null: Texture2D names its picture with it. */
	public static String pathOf(Bitmap bitmap) {
		return PATHS.get(bitmap);
	}
}
