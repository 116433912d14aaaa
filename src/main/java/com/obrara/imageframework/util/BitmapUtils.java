package com.obrara.imageframework.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Bitmap copy helpers.
 */
public class BitmapUtils {

	/**
	 * Draws all of src stretched over all of dst, with bitmap filtering.
	 */
	public static void scaleTo(Bitmap src, Bitmap dst) {
		Canvas canvas = new Canvas(dst);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		canvas.drawBitmap(src, null, new Rect(0, 0, dst.getWidth(), dst.getHeight()), paint);
	}
}
