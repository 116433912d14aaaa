package com.obrara.imageframework.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes images off the main thread and hands them to a listener on the main thread. Paths are
 * "assets://" asset paths, absolute file paths, or paths relative to the folder given to init.
 */
public class AsyncImageLoader {

	private static final String ASSETS_PREFIX = "assets://";

	private static Context context;
	private static String basePath;
	private static ExecutorService executor;
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public interface ImageLoadListener {
		void onLoadProgress(int progress);

		void onLoadComplete(String path, ImageLoadResult result);
	}

	public static class ImageLoadResult {
		/** The decoded image, or null when the file could not be read or decoded. */
		public Bitmap bitmap;
	}

	public static synchronized void init(Context context, String basePath) {
		AsyncImageLoader.context = context.getApplicationContext();
		AsyncImageLoader.basePath = basePath;
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
	}

	/**
	 * Drops the pending loads and stops the loader thread; init starts it again.
	 */
	public static synchronized void release() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	/**
	 * Queues a decode of path. The listener gets progress 100 and then the result, on the main
	 * thread.
	 */
	public static synchronized void loadImage(final String path, final ImageLoadListener listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final ImageLoadResult result = new ImageLoadResult();
				result.bitmap = decode(path);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onLoadProgress(100);
						listener.onLoadComplete(path, result);
					}
				});
			}
		});
	}

	private static Bitmap decode(String path) {
		InputStream in = null;
		try {
			if (path.startsWith(ASSETS_PREFIX)) {
				in = context.getAssets().open(path.substring(ASSETS_PREFIX.length()));
			} else if (path.startsWith(File.separator)) {
				in = new FileInputStream(path);
			} else {
				in = new FileInputStream(basePath + File.separator + path);
			}
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Logger.error("AsyncImageLoader", "load failed: " + path, e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
