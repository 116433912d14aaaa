package com.obrara.kiwicam.activity;

import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.obrara.kiwicam.R;

/**
 * Ad callbacks for the gallery fragment; only onAdLoaded and onAdFailedToLoad have bodies.
 */
class GalleryAdListener extends AdListener {
	final GalleryFragment gallery;

	GalleryAdListener(GalleryFragment gallery) {
		this.gallery = gallery;
	}

	@Override
	public void onAdClosed() {
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		String errorReason = MainActivity.errorMessage(errorCode);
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
		// keep the list above the ad banner
		RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) gallery.listLayout
				.getLayoutParams();
		// Changes the list layout's current params in place; the cast requires listLayout to sit
		// in a RelativeLayout.
		relativeParams.addRule(RelativeLayout.ABOVE, R.id.gallery_ad_linearLayout);
	}
}
