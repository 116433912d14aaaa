/*
 * Strip delete button for selections made through GalleryThumbnailClickListener. It removes the
 * tagged path from selectedFiles, notifies whichever list adapter is visible, and removes the
 * strip item.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class GalleryScrollItemDeleteListener implements View.OnClickListener {
	final GalleryThumbnailClickListener listener;
	final CollageStyleFragment.CollageItemInfo tag;
	final View itemView;

	GalleryScrollItemDeleteListener(GalleryThumbnailClickListener listener, CollageStyleFragment.CollageItemInfo tag, View itemView) {
		this.listener = listener;
		this.tag = tag;
		this.itemView = itemView;
	}

	@Override
	@SuppressWarnings("synthetic-access")
	public void onClick(View view) {
		listener.gallery.selectedFiles.remove(tag.iconName);
		if (listener.gallery.imageListView.getVisibility() == View.VISIBLE) {
			listener.gallery.imageAdapter.notifyDataSetChanged();
		} else {
			listener.gallery.albumAdapter.notifyDataSetChanged();
		}
		listener.gallery.selectedScrollView.removeItem(itemView);
		// This listener updates the count text before the enabled state, the opposite order from
		// the other delete listeners; neither step depends on the other.
		listener.gallery.selectedCountText.setText(String.valueOf(listener.gallery.selectedFiles.size()));
		if (listener.gallery.selectedFiles.size() == listener.gallery.maxPhotoCount) {
			listener.gallery.selectedInfoLayout.setEnabled(true);
		} else {
			listener.gallery.selectedInfoLayout.setEnabled(false);
		}
	}
}
