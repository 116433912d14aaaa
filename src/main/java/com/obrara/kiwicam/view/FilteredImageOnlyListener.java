/*
 * Receives filtering results for an ImageFilteringView and only swaps in the bitmap when the
 * result's id matches the pending request. It changes no drawable settings or flags and starts no
 * follow-up request. Failures are only logged.
 */
package com.obrara.kiwicam.view;

import android.graphics.Bitmap;

import com.obrara.imageframework.filter.processing.FilteringListener;
import com.obrara.kiwicam.util.LogUtil;

class FilteredImageOnlyListener implements FilteringListener {

	final ImageFilteringView imageView;
	FilteredImageOnlyListener(ImageFilteringView other) {
		imageView = other;
	}

	@Override
	public void onFilteringComplete(Bitmap original, String filterCode, int requestId, Object userData) {
		if (imageView.pendingRequest != null && imageView.pendingRequest.requestId == requestId)
			imageView.setImageBitmap(original);
	}

	@Override
	public void onFilteringFailed(int requestId, Object userData) {
		LogUtil.e(ImageFilteringView.TAG, "filtering failed");
	}
}
