// Stand-in for the WiEngine 2D engine: plain Java, draws nothing. Counts the live textures.
package com.wiyun.engine.opengl;

public class TextureManager {
	private static final TextureManager INSTANCE = new TextureManager();
	private int count;

	public static TextureManager getInstance() {
		return INSTANCE;
	}

	synchronized void added() {
		count++;
	}

	/** Null and already removed textures are ignored; sprites may keep showing the texture. */
	public synchronized void removeTexture(Texture2D texture, boolean flag) {
		if (texture != null && !texture.removed) {
			texture.removed = true;
			count--;
		}
	}

	public synchronized int getTextureCount() {
		return count;
	}
}
