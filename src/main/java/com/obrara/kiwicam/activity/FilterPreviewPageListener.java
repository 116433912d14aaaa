/*
 * Keeps the filter preview title in step with the pager and makes the pager wrap around at its two
 * ends.
 */
package com.obrara.kiwicam.activity;

import android.support.v4.view.ViewPager;

class FilterPreviewPageListener implements ViewPager.OnPageChangeListener {
	final FilterPreviewActivity activity;

	FilterPreviewPageListener(FilterPreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// The title is the adapter's title for the new position, upper-cased.
		activity.titleText.setText(activity.filterAdapter.getTitle(position).toUpperCase());
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			// wrap around at the first and last page for endless paging
			int curPage = activity.pager.getCurrentItem();
			// Page 0 and the last page act as edge pages. Settling on 0 jumps, without animation,
			// to getPageCount(), and settling on the last page jumps to 1. For example, with
			// getCount() of 5, landing on 4 moves to 1.
			if (curPage == 0 || curPage == (activity.filterAdapter.getCount() - 1)) {
				if (curPage == 0) {
					activity.pager.setCurrentItem(activity.filterAdapter.getPageCount(), false);
				} else {
					activity.pager.setCurrentItem(1, false);
				}
			}
		}
	}
}
