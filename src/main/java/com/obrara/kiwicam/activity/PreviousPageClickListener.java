/*
 * Moves the panel's ViewPager one page back; ViewPager clamps the index, so a click on the first
 * page stays at page 0.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class PreviousPageClickListener implements View.OnClickListener {
	final StickerPanel panel;

	PreviousPageClickListener(StickerPanel panel) {
		this.panel = panel;
	}

	public void onClick(View v) {
		int currentItem = panel.viewPager.getCurrentItem();
		panel.viewPager.setCurrentItem(currentItem - 1);
	}
}
