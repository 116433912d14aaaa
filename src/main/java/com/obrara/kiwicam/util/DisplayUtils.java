package com.obrara.kiwicam.util;

import android.content.Context;

/**
 * Screen unit conversions.
 */
public class DisplayUtils {

	/**
	 * Rounds to the nearest pixel: 2 dp at density 1.5 gives 3 px.
	 */
	public static int dpToPixels(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
