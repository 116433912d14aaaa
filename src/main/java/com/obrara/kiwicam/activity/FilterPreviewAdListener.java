package com.obrara.kiwicam.activity;

import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.obrara.kiwicam.R;

/**
 * Ad callbacks for the filter preview screen; only onAdLoaded and onAdFailedToLoad have bodies.
 */
class FilterPreviewAdListener extends AdListener {
	final FilterPreviewActivity activity;

	FilterPreviewAdListener(FilterPreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdClosed() {
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		// The error text comes from MainActivity's mapping, which the gallery listener also
		// uses.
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
		// keep the pager above the ad banner
		RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) activity.pager.getLayoutParams();
        relativeParams.addRule(RelativeLayout.ABOVE, R.id.filter_preview_ad_linearLayout);
	}
}
