/*
 * Moves the panel's ViewPager one page forward; ViewPager clamps the index, so a click on the last
 * page stays there.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class NextPageClickListener implements View.OnClickListener {
	final StickerPanel panel;

	NextPageClickListener(StickerPanel panel) {
		this.panel = panel;
	}

	public void onClick(View v) {
		int currentItem = panel.viewPager.getCurrentItem();
		panel.viewPager.setCurrentItem(currentItem + 1);
	}
}
