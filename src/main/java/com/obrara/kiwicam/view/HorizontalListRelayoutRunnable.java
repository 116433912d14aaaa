/*
 * Asks a HorizontalListView for a new layout pass when run.
 */
package com.obrara.kiwicam.view;

class HorizontalListRelayoutRunnable implements Runnable {
	final HorizontalListView listView;

	HorizontalListRelayoutRunnable(HorizontalListView other) {
		listView = other;
	}

	@Override
	public void run() {
		listView.requestLayout();
	}
}
