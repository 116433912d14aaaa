/*
 * Undoes one selection made through GalleryGridClickListener. It drops the tagged path from
 * selectedFiles, refreshes whichever list is showing, removes the strip item, and updates the
 * enabled state and the count.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class GalleryGridDeleteListener implements View.OnClickListener {
	final GalleryGridClickListener listener;
	final CollageStyleFragment.CollageItemInfo tag;
	final View itemView;

	GalleryGridDeleteListener(GalleryGridClickListener listener, CollageStyleFragment.CollageItemInfo tag, View itemView) {
		this.listener = listener;
		this.tag = tag;
		this.itemView = itemView;
	}

	@Override
	@SuppressWarnings("synthetic-access")
	public void onClick(View view) {
		listener.gallery.selectedFiles.remove(tag.iconName);
		// Only the visible adapter is notified: the image list when it is shown, otherwise the
		// album list.
		if (listener.gallery.imageListView.getVisibility() == View.VISIBLE) {
			listener.gallery.imageAdapter.notifyDataSetChanged();
		} else {
			listener.gallery.albumAdapter.notifyDataSetChanged();
		}
		listener.gallery.selectedScrollView.removeItem(itemView);
		// After a removal the count is below the limit, for example 3 of 4, so the layout ends up
		// disabled.
		if (listener.gallery.selectedFiles.size() == listener.gallery.maxPhotoCount) {
			listener.gallery.selectedInfoLayout.setEnabled(true);
		} else {
			listener.gallery.selectedInfoLayout.setEnabled(false);
		}
		listener.gallery.selectedCountText.setText(String.valueOf(listener.gallery.selectedFiles.size()));

	}
}
