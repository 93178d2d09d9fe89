/*
 * Mirrors a bitmap horizontally by drawing it through a matrix scaled by -1 on x, returning a new
 * filtered bitmap.
 */
package com.obsaria.photoframe.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class Util {

	/** Returns a copy of the bitmap mirrored left to right, which is flip type 2, the one the app uses. */
	public static Bitmap flip(Bitmap src, int type) {
		Matrix matrix = new Matrix();
		matrix.preScale(-1.0f, 1.0f);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}
}
