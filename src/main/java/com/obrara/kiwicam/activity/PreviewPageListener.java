/*
 * Turns each selected pager position into a 1-based "current/count" label, taking the count from
 * the photos of the activity's first item.
 */
package com.obrara.kiwicam.activity;

import android.support.v4.view.ViewPager;

/**
 * Shows "current/count" in the preview title as the endless pager moves.
 */
class PreviewPageListener implements ViewPager.OnPageChangeListener {
	final PreviewActivity activity;

	PreviewPageListener(PreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	@SuppressWarnings("synthetic-access")
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	@SuppressWarnings("synthetic-access")
	public void onPageSelected(int position) {
		// items must hold at least one entry whose photos set the page count.
		int count = activity.items.get(0).photos.size();
		int currentIndex = position + 1;
		// With 5 photos, position 4 gives 5 % 5 = 0, which the next line shows as 5; position 7
		// gives 8 % 5 = 3.
		currentIndex = currentIndex % count;
		currentIndex = currentIndex <= 0 ? count : currentIndex;
		activity.titleText.setText(currentIndex + "/" + count);
	}
}
