package com.obrara.imageframework.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Shared in-memory cache of filter thumbnails, keyed by filter id and bounded by bitmap bytes.
 */
public class BitmapCache {

	private static BitmapCache instance;

	private final LruCache<Integer, Bitmap> cache;

	private BitmapCache() {
		// An eighth of the heap the VM allows.
		int maxBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<Integer, Bitmap>(maxBytes) {
			@Override
			protected int sizeOf(Integer key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	public void put(Integer key, Bitmap bitmap) {
		cache.put(key, bitmap);
	}

	public Bitmap get(Integer key) {
		return cache.get(key);
	}

	public void clear() {
		cache.evictAll();
	}
}
