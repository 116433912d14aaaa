/*
 * Handles a tap on a gallery grid thumbnail whose tag carries a photo path. After the selection
 * limit and the file's existence are checked, single mode opens the editor directly. Otherwise the
 * path joins the fragment's selectedFiles, a copy of the thumbnail with its own delete button goes
 * into the selected strip, and the count text and the enabled state of the info layout are
 * refreshed.
 */
package com.obrara.kiwicam.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.obrara.kiwicam.R;
import com.obrara.kiwicam.view.RotateImageView;
import com.obrara.kiwicam.view.ToastHelper;

import java.io.File;

class GalleryGridClickListener implements View.OnClickListener {
	final GalleryFragment gallery;

	GalleryGridClickListener(GalleryFragment gallery) {
		this.gallery = gallery;
	}

	@Override
	@SuppressWarnings("synthetic-access")
	public void onClick(View view) {
		ViewGroup viewGroup = null;

		if (view.getParent() instanceof ViewGroup) {
			viewGroup = (ViewGroup) view.getParent();
		}

		// Once selectedFiles holds maxPhotoCount paths, taps only show the limit toast, and this
		// check comes before single mode is tested.
		if (!(gallery.selectedFiles.size() < gallery.maxPhotoCount)) {
			ToastHelper.showToast(gallery.getActivity().getApplicationContext(), R.string.collage_gallery_limit_toast, Toast.LENGTH_SHORT);
			return;
		}
		// The view's tag must be a CollageItemInfo, and its iconName is used as a file path.
		final CollageStyleFragment.CollageItemInfo tag = (CollageStyleFragment.CollageItemInfo) view.getTag();

		// An empty iconName skips both the existence check and the block below, so such a tap
		// changes nothing.
		if (!TextUtils.isEmpty(tag.iconName)) {
			File checkFile = new File(tag.iconName);
			if (!checkFile.exists()) {
				ToastHelper.showToast(gallery.getActivity().getApplicationContext(), R.string.collage_gallery_photo_not_exist_toast,
						Toast.LENGTH_SHORT);
				return;
			}
		}
		if (!TextUtils.isEmpty(tag.iconName)) {
			if (gallery.isSingleMode) {
				gallery.openEditor(tag.iconName);
				return;
			}
			final View scrollItemView = gallery.inflater.inflate(R.layout.gallery_scroll_view_item, gallery.selectedScrollView.getHorizontalScrollView(),
					false);
			RotateImageView sourceThumbnail = (RotateImageView) view;
			((RotateImageView) scrollItemView.findViewById(R.id.image_scroll_view_thumbnail)).setImageRotation(sourceThumbnail.getImageRotation());
			((RotateImageView) scrollItemView.findViewById(R.id.image_scroll_view_thumbnail)).setImageDrawable(sourceThumbnail.getDrawable());
			((RotateImageView) scrollItemView.findViewById(R.id.image_scroll_view_thumbnail)).setScaleType(ImageView.ScaleType.CENTER_CROP);
			scrollItemView.findViewById(R.id.image_scroll_view_delete).setOnClickListener(
					new GalleryGridDeleteListener(this, tag, scrollItemView));
			gallery.selectedFiles.add(tag.iconName);
			// The info layout is enabled only at exactly maxPhotoCount; with a limit of 4, it
			// turns on when the fourth photo is added.
			if (gallery.selectedFiles.size() == gallery.maxPhotoCount) {
				gallery.selectedInfoLayout.setEnabled(true);
			} else {
				gallery.selectedInfoLayout.setEnabled(false);
			}
			if (viewGroup != null) {
				viewGroup.setSelected(true);
			}
			gallery.selectedScrollView.addItem(scrollItemView, true);
			gallery.selectedCountText.setText(String.valueOf(gallery.selectedFiles.size()));

		}
	}
}
