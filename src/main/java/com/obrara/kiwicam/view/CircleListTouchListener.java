/*
 * Turns a tap on an item of a CircleListView into a rotation toward that item. ACTION_DOWN
 * remembers the touched view in placeholderView, and a move onto another view forgets it.
 * ACTION_UP on the same view finds the view's index and chooses playRightAnimation or
 * playLeftAnimation with a step count. Near both ends of the list the count wraps around the end.
 */
package com.obrara.kiwicam.view;

import android.view.MotionEvent;
import android.view.View;

class CircleListTouchListener implements View.OnTouchListener {

	final CircleListView listView;

	CircleListTouchListener(CircleListView other) {
		listView = other;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// With a null or empty item list, every event is ignored and not consumed.
		if (listView.itemViews != null && listView.itemViews.size() != 0) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				listView.placeholderView = v;
				return true;
			// Moves are never consumed, even over the remembered view.
			case MotionEvent.ACTION_MOVE:
				if (listView.placeholderView != v) {
					listView.placeholderView = null;
				}
				return false;
			case MotionEvent.ACTION_UP:
				if (listView.placeholderView == v) {
					int newIndex;
					int originIndex = listView.selectedIndex;
					int listSize = listView.itemViews.size();
					for (newIndex = 0; newIndex < listSize; newIndex++) {
						if (listView.itemViews.get(newIndex) == listView.placeholderView) {
							break;
						}
					}
					if (newIndex >= listSize) {
						// touched view is not in the list: keep the current selection
						newIndex = originIndex;
					}
					// Tapping the item that is already selected plays nothing but still consumes
					// the event.
					if (listView.selectedIndex != newIndex) {
						if (listView.selectedIndex == 0) {
							// From index 0, the last two items are reached by turning right. With
							// size 8, tapping 7 turns right 1 and tapping 6 turns right 2; other
							// items turn left by their index.
							if (newIndex >= listSize - 2) {
								listView.playRightAnimation(listSize - newIndex, 0);
							} else {
								listView.playLeftAnimation(newIndex - listView.selectedIndex, 0);
							}
						} else if (listView.selectedIndex == 1) {
							// From index 1, index 0 is one step right and the last item two steps
							// right. Any other item turns left by the difference.
							if (newIndex == 0 || newIndex >= listSize - 1) {
								listView.playRightAnimation(newIndex == 0 ? 1 : 2, 0);
							} else {
								listView.playLeftAnimation(newIndex - listView.selectedIndex, 0);
							}
						} else if (listView.selectedIndex == listSize - 1) { // last item
							// From the last item, the two items before it turn right by the
							// difference. The rest wrap forward, so index 0 turns left 1 and index
							// 1 turns left 2.
							if (newIndex < listView.selectedIndex && newIndex >= listView.selectedIndex - 2) {
								listView.playRightAnimation(listView.selectedIndex - newIndex, 0);
							} else {
								listView.playLeftAnimation(newIndex + 1, 0);
							}
						} else if (listView.selectedIndex == listSize - 2) { // last 2 item
							// From the second-to-last item, the two items before it turn right.
							// The last item is left 1, and the others wrap, so index 0 is left 2.
							if (newIndex < listView.selectedIndex && newIndex >= listView.selectedIndex - 2) {
								listView.playRightAnimation(listView.selectedIndex - newIndex, 0);
							} else {
								listView.playLeftAnimation(newIndex == listSize - 1 ? 1 : newIndex + 2, 0);
							}
						} else {
							// Away from the ends, the count is the plain index difference.
							if (newIndex < listView.selectedIndex) {
								listView.playRightAnimation(listView.selectedIndex - newIndex, 0);
							} else {
								listView.playLeftAnimation(newIndex - listView.selectedIndex, 0);
							}
						}
					}
					return true;
				}
				// There is no break here, so an ACTION_UP on another view falls into default,
				// clearing placeholderView and returning false.
				listView.placeholderView = null;
			default:
				listView.placeholderView = null;
				return false;
			}
		}
		return false;
	}

}
