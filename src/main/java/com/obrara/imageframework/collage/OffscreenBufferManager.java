package com.obrara.imageframework.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * One shared ARGB buffer, with its canvas, that the collage cells compose their clipped images
 * in. It is made again whenever a different size is asked for.
 */
public class OffscreenBufferManager {
	private static OffscreenBufferManager	instance;
	private Bitmap							bitmap;
	private Canvas							canvas;

	private OffscreenBufferManager() {
	}

	public static synchronized OffscreenBufferManager getInstance() {
		if (instance == null)
			instance = new OffscreenBufferManager();
		return instance;
	}

	public Canvas getCanvas(int width, int height) {
		prepare(width, height);
		return canvas;
	}

	public Bitmap getBitmap(int width, int height) {
		prepare(width, height);
		return bitmap;
	}

	private void prepare(int width, int height) {
		if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
			if (bitmap != null)
				bitmap.recycle();
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
		}
	}
}
