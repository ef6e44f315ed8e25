// Stand-in for the WiEngine 2D engine: plain Java, draws nothing. A 4x5 colour matrix laid out
// like android.graphics.ColorMatrix, starting as the identity.
package com.wiyun.engine.filters;

public class ColorMatrix {
	private final float[] array = { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };

	public static ColorMatrix make() {
		return new ColorMatrix();
	}

	/** The live 20-float array. */
	public float[] getArray() {
		return array;
	}

	public void set(float[] src) {
		System.arraycopy(src, 0, array, 0, 20);
	}
}
