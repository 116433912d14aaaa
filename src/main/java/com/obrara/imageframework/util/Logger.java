package com.obrara.imageframework.util;

import android.util.Log;

/**
 * Static logging helpers over android.util.Log for the image library and the app.
 */
public class Logger {

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	/**
	 * Plain message at verbose level.
	 */
	public static void log(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void error(String tag, String msg, Exception e) {
		Log.e(tag, msg, e);
	}
}
