package com.obrara.imageframework.filter2;

import android.support.v4.util.LruCache;

/** 간단한 정수 캐시 */
final class IntCache extends LruCache<String, Integer> {

	/**
	 * Create a new cache with a fixed size.
	 *
	 * @param maxSize
	 *            The maximum sum of the sizes of the items in the cache.
	 */
	IntCache(int maxSize) {
		super(maxSize);
	}
	
	@Override
	protected final void entryRemoved(boolean evicted, String key, Integer oldValue, Integer newValue) {
		onEvicted(evicted, key, oldValue, newValue);
	}
	
	/**
	 * Each entry weighs 1, so maxSize counts entries: with 30, the 31st distinct key evicts the
	 * least recently used one.
	 */
	@Override
	protected final int sizeOf(String key, Integer value) {
		return weigh(key, value);
	}
	
	protected int weigh(String key, Integer value) {
		return 1;
	}
	
	protected void onEvicted(boolean evicted, String key, Integer oldValue, Integer newValue) {
	}

}
