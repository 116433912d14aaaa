/*
 * Removes one selected photo, identified by the path given at construction. It drops the path from
 * selectedFiles, notifies the visible list adapter, removes the strip item, then resets the info
 * layout's enabled state and the count text.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class GalleryPathDeleteListener implements View.OnClickListener {
	final GalleryFragment gallery;
	final String path;
	final View itemView;

	GalleryPathDeleteListener(GalleryFragment gallery, String path, View itemView) {
		this.gallery = gallery;
		this.path = path;
		this.itemView = itemView;

	}

	@Override
	@SuppressWarnings("synthetic-access")
	public void onClick(View view) {
		gallery.selectedFiles.remove(path);
		if (gallery.imageListView.getVisibility() == View.VISIBLE) {
			gallery.imageAdapter.notifyDataSetChanged();
		} else {
			gallery.albumAdapter.notifyDataSetChanged();
		}
		gallery.selectedScrollView.removeItem(itemView);
		// Enabled only when the remaining count equals maxPhotoCount.
		if (gallery.selectedFiles.size() == gallery.maxPhotoCount) {
			gallery.selectedInfoLayout.setEnabled(true);
		} else {
			gallery.selectedInfoLayout.setEnabled(false);
		}
		gallery.selectedCountText.setText(String.valueOf(gallery.selectedFiles.size()));
	}
}
