// Stand-in for the WiEngine 2D engine: plain Java, draws nothing. A colour filter holding its
// matrix.
package com.wiyun.engine.filters;

public class ColorMatrixColorFilter {
	final ColorMatrix matrix;

	private ColorMatrixColorFilter(ColorMatrix matrix) {
		this.matrix = matrix;
	}

	public static ColorMatrixColorFilter make(ColorMatrix matrix) {
		return new ColorMatrixColorFilter(matrix);
	}
}
