/*
 * Reacts to adapter changes of a HorizontalListView by invalidating its layout, resetting it, and
 * asking for a redraw and relayout. A change also sets dataChanged. An invalidation also recycles
 * all child views but leaves dataChanged alone.
 */
package com.obrara.kiwicam.view;

import android.database.DataSetObserver;

class HorizontalListDataObserver extends DataSetObserver {

	final HorizontalListView listView;

	HorizontalListDataObserver(HorizontalListView other) {
		listView = other;
	}

	@Override
	public void onChanged() {
		listView.dataChanged = true;
		listView.layoutValid = false;
		listView.reset();
		listView.invalidate();
		listView.requestLayout();
	}

	@Override
	public void onInvalidated() {
		listView.layoutValid = false;
		listView.reset();
		listView.recycleAll();
		listView.invalidate();
		listView.requestLayout();
	}
}
