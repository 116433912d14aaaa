/*
 * Returns the chosen filter to the caller: on selection it puts the pack id and item index into a
 * result Intent with RESULT_OK, then calls cancelApplyFilter on the activity.
 */
package com.obrara.kiwicam.activity;

import android.app.Activity;
import android.content.Intent;

import com.obrara.kiwicam.adapter.FilterPreviewPagerAdapter;

class FilterPreviewResultListener implements FilterPreviewPagerAdapter.OnFilterSelectedListener {
	final FilterPreviewActivity activity;

	FilterPreviewResultListener(FilterPreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFilterSelected(String itemId, int index) {
		Intent intent = new Intent();
		intent.putExtra("EXTRA_FILTER_PACK_ID", itemId);
		intent.putExtra("item_index", index);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.cancelApplyFilter();
	}
}
