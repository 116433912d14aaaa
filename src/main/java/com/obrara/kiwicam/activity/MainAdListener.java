/*
 * Ad callbacks for MainActivity that act only on load failures, where the error code is turned
 * into text through errorMessage; the other events have empty bodies.
 */
package com.obrara.kiwicam.activity;

import com.google.android.gms.ads.AdListener;

class MainAdListener extends AdListener {
	final MainActivity activity;

	MainAdListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdClosed() {
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		String errorReason = activity.errorMessage(errorCode);
        String logMessage = "onAdFailedToLoad: " + errorReason;
	}
	
	@Override
	public void onAdLeftApplication() {
	}

	@Override
	public void onAdOpened() {
	}

	@Override
	public void onAdLoaded() {
	}
}
