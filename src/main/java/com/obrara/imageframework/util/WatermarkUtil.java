package com.obrara.imageframework.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import java.io.IOException;

/**
 * Draws the app watermark into saved pictures, and the resize, rotate and EXIF helpers used
 * around saving.
 */
public class WatermarkUtil {

	/**
	 * Draws watermark into the bottom right corner of target as the picture is shown, that is
	 * after turning it clockwise by rotation degrees (its EXIF rotation). The mark keeps the size
	 * it would have on this screen if the shown picture filled the screen's width. target must be
	 * mutable. flipped is the front-camera flag; callers mirror such pictures before this call,
	 * so it does not change the placement.
	 */
	public static void drawWatermark(Activity activity, Bitmap target, Bitmap watermark, int rotation, boolean flipped) {
		boolean turned = rotation == 90 || rotation == 270;
		int shownWidth = turned ? target.getHeight() : target.getWidth();
		int shownHeight = turned ? target.getWidth() : target.getHeight();

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float scale = (float) shownWidth / Math.min(metrics.widthPixels, metrics.heightPixels);

		float markWidth = watermark.getWidth() * scale;
		float markHeight = watermark.getHeight() * scale;
		float margin = markHeight / 2;
		RectF dst = new RectF(shownWidth - margin - markWidth, shownHeight - margin - markHeight,
				shownWidth - margin, shownHeight - margin);

		Canvas canvas = new Canvas(target);
		// Maps shown coordinates back onto the stored pixels.
		if (rotation == 90) {
			canvas.translate(0, target.getHeight());
			canvas.rotate(-90);
		} else if (rotation == 180) {
			canvas.translate(target.getWidth(), target.getHeight());
			canvas.rotate(180);
		} else if (rotation == 270) {
			canvas.translate(target.getWidth(), 0);
			canvas.rotate(90);
		}
		canvas.drawBitmap(watermark, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
	}

	/**
	 * Clockwise rotation (0, 90, 180 or 270) that the file's EXIF orientation asks for.
	 */
	public static int getImageRotation(String path) throws IOException {
		ExifInterface exif = new ExifInterface(path);
		switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
		}
	}

	/**
	 * A new bitmap of width x height with the source stretched over it. The source is left as it
	 * is.
	 */
	public static Bitmap resize(Bitmap bitmap, int width, int height) {
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
		return result;
	}

	/**
	 * A new bitmap turned clockwise by degrees.
	 */
	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
