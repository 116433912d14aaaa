/*
 * Receives filtering results for an ImageFilteringView and shows the resulting bitmap with
 * dithering and bitmap filtering on. It marks the view as filtered and, if applyPending is set,
 * passes the same pending request on to applyRequest. Failures are only logged.
 */
package com.obrara.kiwicam.view;

import android.graphics.Bitmap;

import com.obrara.imageframework.filter.processing.FilteringListener;
import com.obrara.kiwicam.util.LogUtil;

class FilteredImageListener implements FilteringListener {

	final ImageFilteringView imageView;
	FilteredImageListener(ImageFilteringView other) {
		imageView = other;
	}

	@Override
	public void onFilteringFailed(int requestId, Object userData) {
		LogUtil.e(ImageFilteringView.TAG, "filtering failed");
	}

	@Override
	public void onFilteringComplete(Bitmap original, String filterCode, int requestId, Object userData) {
		// Results whose id differs from the current pending request are dropped, so only the
		// latest request updates the image.
		if (imageView.pendingRequest != null && imageView.pendingRequest.requestId == requestId) {
			imageView.setImageBitmap(original);
			imageView.getDrawable().setDither(true);
			imageView.getDrawable().setFilterBitmap(true);
			imageView.filtered = true;

			if (imageView.applyPending) {
				imageView.applyRequest(imageView.pendingRequest, 3);
			}
		}
	}
}
