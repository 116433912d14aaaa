package com.obrara.kiwicam.view;

import android.widget.CompoundButton;

/**
 * Passes the popup checkbox's changes to the popup's listener; without one they are dropped.
 */
class PopupCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

	final PopupView popupView;

	PopupCheckChangeListener(PopupView parent) {
		popupView = parent;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (popupView.popupListener != null) {
			popupView.popupListener.onCheckedChanged(buttonView, isChecked);
		}
	}
}
