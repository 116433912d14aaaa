package com.obrara.imageframework.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static helpers to look up drawables by name and to decode and save bitmap files.
 */
public class BitmapLoader {

	/**
	 * Drawable id for a resource name, or 0 when the app has none by that name.
	 */
	public static int getResourceId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	/**
	 * Writes the bitmap to path at full quality in the given format.
	 */
	public static void save(Bitmap bitmap, String path, Bitmap.CompressFormat format) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			bitmap.compress(format, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * Decodes the file with its longer side fitted to maxSize. EXIF rotation is not applied.
	 */
	public static Bitmap loadBitmap(String path, int maxSize, Bitmap.Config config) throws IOException {
		return decodeImage(path, maxSize, maxSize, config);
	}

	/**
	 * Decodes the file scaled down to fit in maxWidth x maxHeight, keeping its aspect ratio, as a
	 * bitmap that callers can draw on. A missing file throws FileNotFoundException; undecodable
	 * data gives null.
	 */
	public static Bitmap decodeImage(String path, int maxWidth, int maxHeight, Bitmap.Config config) throws IOException {
		if (!exists(path)) {
			throw new FileNotFoundException(path);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// Halve while the halved image still reaches the box on one side, so the sampled image is
		// never smaller than the fitted result. 4000x3000 into 800x800 decodes at 1000x750.
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= maxWidth || options.outHeight / (sampleSize * 2) >= maxHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		options.inPreferredConfig = config;
		options.inMutable = true;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);

		if (bitmap != null && (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight)) {
			float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}
}
