/*
 * Refreshes the gallery's arrow states each time the scroll view reports a refresh.
 */
package com.obrara.kiwicam.view;

class GalleryCallbackListener implements ObservableHorizontalScrollView.GalleryRefreshListener {
	final ImageScrollViewForGallery galleryView;

	GalleryCallbackListener(ImageScrollViewForGallery other) {
		galleryView = other;
	}

	@Override
	public void onRefresh() {
		galleryView.updateArrowStates();
	}
}
