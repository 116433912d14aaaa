package com.google.android.gms.analytics;

/**
 * Stand-in for Google Analytics' Logger (play-services-analytics, not served here): the level at
 * which trackers log their hits.
 */
public interface Logger {
	void setLogLevel(int level);

	int getLogLevel();

	final class LogLevel {
		public static final int VERBOSE = 0;
		public static final int INFO = 1;
		public static final int WARNING = 2;
		public static final int ERROR = 3;

		private LogLevel() {
		}
	}
}
