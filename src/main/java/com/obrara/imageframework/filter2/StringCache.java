package com.obrara.imageframework.filter2;

import android.support.v4.util.LruCache;

final class StringCache extends LruCache<String, String> {
	
	/**
	 * Create a new cache with a fixed size.
	 *
	 * @param maxSize
	 *            The maximum sum of the sizes of the items in the cache.
	 */
	StringCache(int maxSize) {
		super(maxSize);
	}
	
	@Override
	protected final void entryRemoved(boolean evicted, String key, String oldValue, String newValue) {
		onEvicted(evicted, key, oldValue, newValue);
	}
	
	/**
	 * Weight is 1 per entry regardless of string length, so the limit of 30 counts keys, not
	 * characters.
	 */
	@Override
	protected final int sizeOf(String key, String value) {
		return weigh(key, value);
	}
	
	protected int weigh(String key, String value) {
		return 1;
	}
	
	protected void onEvicted(boolean evicted, String key, String oldValue, String newValue) {
	}
	
}
