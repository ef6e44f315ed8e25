// Stand-in for the WiEngine 2D engine: plain Java, draws nothing. A picture's name and size, read when it is
// made: drawables by id, assets by path, bitmaps from Utilities. A missing picture fails with its
// name; drawable id 0 gives an empty texture.
package com.wiyun.engine.opengl;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.wiyun.engine.BaseObject;
import com.wiyun.engine.filters.ColorMatrixColorFilter;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.utils.Utilities;

import java.io.IOException;
import java.io.InputStream;

public class Texture2D extends BaseObject {
	private final String name;
	private final int width, height;
	private ColorMatrixColorFilter filter;
	boolean removed;

	private Texture2D(String name, int width, int height) {
		this.name = name;
		this.width = width;
		this.height = height;
		TextureManager.getInstance().added();
	}

	public static Texture2D makePNG(int resId) {
		if (resId == 0) {
			return new Texture2D("", 0, 0);
		}
		Resources res = Director.getInstance().getContext().getResources();
		BitmapFactory.Options o = bounds();
		String name = "0x" + Integer.toHexString(resId);
		try {
			name = res.getResourceEntryName(resId);
			BitmapFactory.decodeResource(res, resId, o);
		} catch (Resources.NotFoundException e) {
			// reported below
		}
		return make(name, o, "drawable");
	}

	public static Texture2D makeJPG(int resId) {
		return makePNG(resId);
	}

	public static Texture2D makePNG(String path) {
		BitmapFactory.Options o = bounds();
		try (InputStream in = Director.getInstance().getContext().getAssets().open(path)) {
			BitmapFactory.decodeStream(in, null, o);
		} catch (IOException e) {
			// reported below
		}
		return make(path, o, "asset");
	}

	public static Texture2D makeJPG(String path) {
		return makePNG(path);
	}

	public static Texture2D make(Bitmap bitmap) {
		String path = Utilities.pathOf(bitmap);
		return new Texture2D(path == null ? "bitmap" : path, bitmap.getWidth(), bitmap.getHeight());
	}

	private static BitmapFactory.Options bounds() {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		o.inScaled = false;
		return o;
	}

	private static Texture2D make(String name, BitmapFactory.Options o, String kind) {
		if (o.outWidth <= 0 || o.outHeight <= 0) {
			throw new RuntimeException("Texture2D: can't load " + kind + " '" + name + "'");
		}
		return new Texture2D(name, o.outWidth, o.outHeight);
	}

	/** Decoded when made, so there is nothing left to load. */
	public void loadTexture() {
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	/** A separate copy, so a colour filter set on it leaves this one alone. */
	public Texture2D clone(int key) {
		Texture2D copy = new Texture2D(name, width, height);
		copy.filter = filter;
		return copy;
	}

	public void setColorFilter(ColorMatrixColorFilter filter) {
		this.filter = filter;
	}

	/** The picture's name: drawable entry name, asset path or file path. */
	@Override
	public String toString() {
		return name;
	}
}
