package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker (play-services-analytics, not served here): each hit is
 * written to android.util.Log (tag "GAv4") with the tracker's screen name, and goes nowhere else.
 */
public class Tracker {
	private static final String TAG = "GAv4";

	private final GoogleAnalytics analytics;
	private final Map<String, String> params = new HashMap<String, String>();

	Tracker(GoogleAnalytics analytics) {
		this.analytics = analytics;
	}

	public void setScreenName(String screenName) {
		params.put("&cd", screenName);
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		params.put("&ate", enabled ? "1" : "0");
	}

	public void send(Map<String, String> hit) {
		Map<String, String> all = new HashMap<String, String>(params);
		all.putAll(hit);
		// Hits are logged at INFO, or at VERBOSE when the logger is set to VERBOSE.
		int priority = analytics.getLogger().getLogLevel() == Logger.LogLevel.VERBOSE ? Log.VERBOSE : Log.INFO;
		Log.println(priority, TAG, "hit " + all);
	}
}
