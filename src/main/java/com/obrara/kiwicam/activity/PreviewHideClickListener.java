/*
 * Hides the preview's dialog layout on click; GONE also removes it from the layout.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class PreviewHideClickListener implements View.OnClickListener {
	final PreviewActivity activity;

	PreviewHideClickListener(PreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	@SuppressWarnings("synthetic-access")
	public void onClick(View v) {
		activity.dialogLayout.setVisibility(View.GONE);
	}
}
