package com.obrara.imageframework.filter2;

import android.support.v4.util.LruCache;

/** LRU 캐시와 2D 좌표 구조체
 */
public class ImageCache {
	/** LogCat 출력을 위한 클래스 명 */
	static final String TAG = ImageCache.class.getName();
	
	public static boolean enabled = true;
	
	/** 문자열 키와 정수 값을 담은 캐시 (최대 30개) */
	public static LruCache<String, Integer> intCache = new IntCache(30);
	
	/** 문자열 캐시 (최대 30개) */
	private static LruCache<String, String> stringCache = new StringCache(30);
	
	/** 2D 좌표 (x, y) 구조체 */
	public static class Point2 {
		public float x;
		public float y;
		
		public Point2() {
			this.x = 0;
			this.y = 0;
		}
		
		public Point2(float x, float y) {
			this.x = x;
			this.y = y;
		}
		
		@Override
		public boolean equals(Object o) {
			if (o instanceof Point2) {
				Point2 pt = (Point2) o;
				// Coordinates compare with float ==, so a point holding NaN never equals anything,
				// even itself, while 0.0f and -0.0f count as equal.
				return this.x == pt.x && this.y == pt.y;
			}
			return false;
		}
		
		@Override
		public int hashCode() {
			return 31 * Float.floatToIntBits(this.x + 0.0f) + Float.floatToIntBits(this.y + 0.0f);
		}
	}
}
