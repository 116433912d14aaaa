package com.obrara.kiwicam.activity;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
	final PreviewActivity activity;

	PageChangeListener(PreviewActivity activity) {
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
		int count = activity.items.get(0).photos.size();
		int currentIndex = position + 1;
		currentIndex = currentIndex % count;
		currentIndex = currentIndex <= 0 ? count : currentIndex;
		activity.titleText.setText(currentIndex + "/" + count);
	}
}
