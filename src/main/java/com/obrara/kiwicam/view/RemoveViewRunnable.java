/*
 * Removes one view from the gallery's content container when run, then updates the gallery's empty
 * message.
 */
package com.obrara.kiwicam.view;

import android.view.View;

class RemoveViewRunnable implements Runnable {
	final ImageScrollViewForGallery galleryView;
	final View view;
	RemoveViewRunnable(ImageScrollViewForGallery other, View v) {
		galleryView = other;
		view = v;
	}

	@Override
	public void run() {
		galleryView.contentContainer.removeView(view);
		galleryView.updateEmptyMessage();
	}
}
