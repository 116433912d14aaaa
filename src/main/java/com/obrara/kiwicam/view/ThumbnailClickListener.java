/*
 * Handles a tap on a thumbnail in an ImageScrollView: it selects the item and reports a label to
 * the scroll view's listener. A tap on an item whose tag is a non-empty string clears that tag and
 * reports the current label. Repeat taps on a label carrying _s01_ to _s04_ step it to the next
 * level and load that thumbnail, falling back to the _s01_ one. Every sibling's tag is set to
 * "first", so switching items starts over.
 */
package com.obrara.kiwicam.view;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrara.kiwicam.PhotoInfoManager;
import com.obrara.kiwicam.file.FileManager;

class ThumbnailClickListener implements View.OnClickListener {

	final ImageScrollView scrollView;
	final ImageView iconView;
	final TextView labelView;
	final ImageView thumbnailView;

	ThumbnailClickListener(ImageScrollView other, ImageView icon, TextView label, ImageView thumb) {
		scrollView = other;
		iconView = icon;
		labelView = label;
		thumbnailView = thumb;
	}

	@Override
	public void onClick(View v) {
		// With no listener set, the tap changes nothing.
		if (scrollView.mListener != null) {
			scrollView.clearSelection();
			iconView.setSelected(true);
			boolean affectSameLevel = false;
			boolean changeTagSuccess = false;
			String currentLabel = labelView.getText().toString();
			String newIconLabel = "";
			// The tag must be a String or null; a non-empty tag marks this as the first tap on the
			// item.
			if (v.getTag() != null && !TextUtils.isEmpty((String)v.getTag())) {
				v.setTag("");
				changeTagSuccess = true;
			}
			// Only the first matching level is advanced, for example a_s02_b becomes a_s03_b. A
			// label with none of _s01_ to _s04_ is reported unchanged.
			if (currentLabel.contains("_s01_")) {
				newIconLabel = currentLabel.replaceFirst("_s01_", "_s02_");
				affectSameLevel = true;
			} else if (currentLabel.contains("_s02_")) {
				newIconLabel = currentLabel.replaceFirst("_s02_", "_s03_");
				affectSameLevel = true;
			} else if (currentLabel.contains("_s03_")) {
				newIconLabel = currentLabel.replaceFirst("_s03_", "_s04_");
				affectSameLevel = true;
			} else if (currentLabel.contains("_s04_")) {
				newIconLabel = currentLabel.replaceFirst("_s04_", "_s05_");
				affectSameLevel = true;
			}

			// The parent must be a LinearLayout. Resetting the siblings makes the next tap on any
			// of them count as a first tap.
			LinearLayout parent = (LinearLayout)v.getParent();
			if (parent != null) {
				int count = parent.getChildCount();
				for (int i=0; i<count; i++) {
					View child = parent.getChildAt(i);
					if (child != null && child != v) {
						child.setTag("first");
					}
				}
			}

			if (affectSameLevel && !changeTagSuccess) {
				Bitmap bm = null;
				try {
					String newIconName = "vignetting_thumb_" + newIconLabel;
					bm = FileManager.getInstance(scrollView.mContext).loadCoverImage(newIconName, PhotoInfoManager.HALF_TURN_DEGREES, PhotoInfoManager.HALF_TURN_DEGREES, false, false);
				}catch(Exception e) {
					// An exception leaves bm null, so the fallback below still runs and replaces
					// the emptied label.
					newIconLabel = "";
				}

				// no thumbnail for the next level: go back to the _s01_ one
				if (bm == null) {
					// Rewrites the level in currentLabel back to _s01_. After _s04_, the missing
					// _s05_ thumbnail therefore wraps back to _s01_.
					newIconLabel = currentLabel.replaceFirst("_s02_", "_s01_").replaceFirst("_s03_", "_s01_").replaceFirst("_s04_", "_s01_");
					String newIconName = "vignetting_thumb_" + newIconLabel;
					bm = FileManager.getInstance(scrollView.mContext).loadCoverImage(newIconName, PhotoInfoManager.HALF_TURN_DEGREES, PhotoInfoManager.HALF_TURN_DEGREES, false, false);
				}

				// If neither thumbnail loads, nothing is updated or reported.
				if (!TextUtils.isEmpty(newIconLabel) && bm != null) {
					labelView.setText(newIconLabel);
					thumbnailView.setImageBitmap(bm);
					scrollView.mListener.onItemSelected(scrollView, newIconLabel);
				}
			} else {
				// Reached on a first tap or for labels without a level, and reports the label
				// unchanged.
				scrollView.mListener.onItemSelected(scrollView, currentLabel);
			}
		}

	}

}
