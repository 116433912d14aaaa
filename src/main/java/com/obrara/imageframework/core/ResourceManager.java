package com.obrara.imageframework.core;

import com.obrara.imageframework.util.BitmapCache;

/**
 * Owner of the image library's shared resources, released when the app shuts down.
 */
public class ResourceManager {

	private static ResourceManager instance;

	private ResourceManager() {
	}

	public static synchronized ResourceManager getInstance() {
		if (instance == null) {
			instance = new ResourceManager();
		}
		return instance;
	}

	/**
	 * Frees the shared thumbnail cache.
	 */
	public void release() {
		BitmapCache.getInstance().clear();
	}
}
