package com.obrara.kiwicam.activity;

import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.obrara.kiwicam.R;

/**
 * Ad callbacks for the filter preview screen; only a() and onAdFailedToLoad have bodies.
 */
class FilterPreviewAdListener extends AdListener {
	final FilterPreviewActivity activity;

	FilterPreviewAdListener(FilterPreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void c() {
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		// The error text comes from GalleryFragment's mapping, which the gallery listener also
		// uses.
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
		// keep the pager above the ad banner
		RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) activity.pager.getLayoutParams();
        relativeParams.addRule(RelativeLayout.ABOVE, R.id.filter_preview_ad_linearLayout);
	}
}
