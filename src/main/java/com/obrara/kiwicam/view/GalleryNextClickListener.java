/*
 * Scrolls the gallery forward by four item widths, with the width estimated from the total
 * scrollable span.
 */
package com.obrara.kiwicam.view;

import android.view.View;

class GalleryNextClickListener implements View.OnClickListener {
	final ImageScrollViewForGallery galleryView;

	GalleryNextClickListener(ImageScrollViewForGallery other) {
		galleryView = other;
	}

	@Override
	public void onClick(View v) {
		// Step is (viewport width + maxScrollX) / child count * 4, using integer division. With
		// width 400, maxScrollX 800 and 12 children: 100 * 4 = 400 px right. Needs at least one
		// child.
		int toX = galleryView.scrollView.getScrollX() + ((galleryView.scrollView.getWidth() + galleryView.maxScrollX) / galleryView.contentContainer.getChildCount()) * 4;
		galleryView.scrollView.smoothScrollTo(toX, 0);
	}

}
