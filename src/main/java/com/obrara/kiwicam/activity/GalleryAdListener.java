package com.obrara.kiwicam.activity;

import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.obrara.kiwicam.R;

/**
 * Ad callbacks for the gallery fragment; only a() and onAdFailedToLoad have bodies.
 */
class GalleryAdListener extends AdListener {
	final GalleryFragment gallery;

	GalleryAdListener(GalleryFragment gallery) {
		this.gallery = gallery;
	}

	@Override
	public void c() {
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		String errorReason = GalleryFragment.getErrorMessage(errorCode);
        String logMessage = "onAdFailedToLoad: " + errorReason;
	}
	
	@Override
	public void d() {
	}

	@Override
	public void b() {
	}

	@Override
	public void a() {
		// keep the list above the ad banner
		RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) gallery.listLayout
				.getLayoutParams();
		// Changes the list layout's current params in place; the cast requires listLayout to sit
		// in a RelativeLayout.
		relativeParams.addRule(RelativeLayout.ABOVE, R.id.gallery_ad_linearLayout);
	}
}
