/*
 * Reacts to interstitial ad events for InterstitialActivity. Each override first runs the
 * AdListenerAdapter handler, then updates the show button and dismisses the progress dialog.
 */
package com.obrara.kiwicam.activity;

import android.content.Context;

import com.obrara.kiwicam.AdListenerAdapter;

/**
 * Drives InterstitialActivity from ad events; every path except onAdLoaded finishes the activity.
 */
class InterstitialAdListener extends AdListenerAdapter {
	final InterstitialActivity activity;

	InterstitialAdListener(InterstitialActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	@SuppressWarnings("synthetic-access")
	public void onAdLoaded() {
		super.onAdLoaded();
		activity.showButton.setText("Show Interstitial");
		activity.showButton.setEnabled(true);
        activity.dismissProgressDialog();
        // showInterstitial is called immediately on load with a null argument, in addition to
        // enabling the button.
        activity.showInterstitial(null);
	}

	@Override
	@SuppressWarnings("synthetic-access")
	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);
		// The button is relabelled and disabled before the activity finishes.
		activity.showButton.setText("Ad Failed to Load");
		activity.showButton.setEnabled(false);
        activity.dismissProgressDialog();
		activity.finish();
	}

	@Override
	@SuppressWarnings("synthetic-access")
	public void onAdClosed() {
		super.onAdClosed();
        activity.dismissProgressDialog();
		activity.finish();
	}
}
