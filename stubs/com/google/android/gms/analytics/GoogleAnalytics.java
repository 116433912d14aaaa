package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics, not served here): hands
 * out trackers whose hits go to android.util.Log, and a logger holding the log level.
 */
public final class GoogleAnalytics {
	private static GoogleAnalytics instance;

	private final Logger logger = new Logger() {
		private int logLevel = Logger.LogLevel.WARNING;

		@Override
		public void setLogLevel(int level) {
			logLevel = level;
		}

		@Override
		public int getLogLevel() {
			return logLevel;
		}
	};

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Logger getLogger() {
		return logger;
	}

	/** The tracker configuration resource (tracking id etc.) is not read: no hit leaves the device. */
	public Tracker newTracker(int configResId) {
		return new Tracker(this);
	}
}
