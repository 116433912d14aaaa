/*
 * Handles a popup button click. It passes the clicked view to the popup's listener, or hides the
 * popup with GONE when no listener is set.
 */
package com.obrara.kiwicam.view;

import android.view.View;

class PopupClickListener implements View.OnClickListener {

	final PopupView popupView;

	PopupClickListener(PopupView parent) {
		popupView = parent;
	}

	@Override
	public void onClick(View v) {
		if(popupView.popupListener == null) {
			popupView.setVisibility(View.GONE);
		}
		else {
			popupView.popupListener.onButtonClick(v);
		}
	}

}
