/*
 * Handles a tap on a gallery thumbnail tagged with a CollageItemInfo path. If the limit is not
 * reached and the file still exists, single mode hands the path to the editor. Otherwise the path
 * is appended to selectedFiles, and a rotated copy of the thumbnail with a delete button is added
 * to the selected strip. The count text and the info layout's enabled state then follow the new
 * size.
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

class GalleryThumbnailClickListener implements View.OnClickListener {
	final GalleryFragment gallery;

	GalleryThumbnailClickListener(GalleryFragment gallery) {
		this.gallery = gallery;
	}

	@Override
	@SuppressWarnings("synthetic-access")
	public void onClick(View view) {
		ViewGroup viewGroup = null;

		// The parent, when it is a ViewGroup, is marked selected after a successful add.
		if (view.getParent() instanceof ViewGroup) {
			viewGroup = (ViewGroup) view.getParent();
		}

		// At or above maxPhotoCount, only the limit toast is shown, even in single mode.
		if (!(gallery.selectedFiles.size() < gallery.maxPhotoCount)) {
			ToastHelper.showToast(gallery.getActivity().getApplicationContext(), R.string.collage_gallery_limit_toast, Toast.LENGTH_SHORT);
			return;
		}
		final CollageStyleFragment.CollageItemInfo tag = (CollageStyleFragment.CollageItemInfo) view.getTag();
		// The existence check runs only for a non-empty iconName; an empty one falls through and
		// nothing else happens.
		if (!TextUtils.isEmpty(tag.iconName)) {
			File checkFile = new File(tag.iconName);
			if (!checkFile.exists()) {
				ToastHelper.showToast(gallery.getActivity().getApplicationContext(), R.string.collage_gallery_photo_not_exist_toast,
						Toast.LENGTH_SHORT);
				return;
			}
		}
		if (!TextUtils.isEmpty(tag.iconName)) {
			// Single mode opens the editor without touching selectedFiles or the strip.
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
					new GalleryScrollItemDeleteListener(this, tag, scrollItemView));
			gallery.selectedFiles.add(tag.iconName);
			// Enabling happens at exactly the limit; with maxPhotoCount 3, the third add enables
			// the layout and the first two leave it disabled.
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
