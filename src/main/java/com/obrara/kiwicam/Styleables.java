package com.obrara.kiwicam;

/**
 * Attribute id arrays for the custom views, standing in for generated R.styleable arrays. The
 * attrs are declared in res/values/attrs.xml.
 */
public final class Styleables {
	private Styleables() {
	}

	public static final class ViewStyleables {
		/**
		 * Index 0: heightRatio (float).
		 */
		public static final int[] RatioFrameLayout = { R.attr.heightRatio };

		/**
		 * PinnedHeaderLayout reads no attributes of its own.
		 */
		public static final int[] PinnedHeaderLayout = {};

		private ViewStyleables() {
		}
	}
}
