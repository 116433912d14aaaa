package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' GooglePlayServicesUtil (play-services-base): services always
 * report available.
 */
public final class GooglePlayServicesUtil {
	/** ConnectionResult.SUCCESS */
	private static final int SUCCESS = 0;

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return SUCCESS;
	}

	/** No error code arises here, so none is one the user could resolve. */
	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}
}
