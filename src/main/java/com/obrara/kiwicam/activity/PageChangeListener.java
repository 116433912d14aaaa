/*
 * Keeps the sticker panel's page indicator in step with its pager: on each page selection, exactly
 * the indicator child at the new page index is marked selected.
 */
package com.obrara.kiwicam.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

class PageChangeListener implements ViewPager.OnPageChangeListener {
	final StickerPanel panel;

	PageChangeListener(StickerPanel panel) {
		this.panel = panel;
	}

	public void onPageScrollStateChanged(int state) {
	}

	public void onPageScrolled(int page, float positionOffset,
			int positionOffsetPixels) {
	}

	public void onPageSelected(int page) {
		for (int i = 0; i < panel.indicatorLayout.getChildCount(); i++) {
        	View v = panel.indicatorLayout.getChildAt(i);
        	if (v != null) {
        		// Children are matched to pages by index, so page 2 selects the third child and
        		// deselects all the others.
        		v.setSelected(i == page);
        	}
        }
	}
}
