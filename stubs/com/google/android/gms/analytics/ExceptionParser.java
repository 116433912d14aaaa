package com.google.android.gms.analytics;

/**
 * Stand-in for Google Analytics' ExceptionParser (play-services-analytics, not served here): turns
 * an uncaught exception into the description that ExceptionReporter sends.
 */
public interface ExceptionParser {
	String getDescription(String threadName, Throwable t);
}
