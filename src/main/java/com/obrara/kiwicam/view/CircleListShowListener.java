/*
 * Makes every item of a CircleListView visible when a show animation starts. When it ends, moves
 * the items backward by the stored index and offset and clears the list's animating flag.
 */
package com.obrara.kiwicam.view;

import android.animation.Animator;
import android.view.View;

class CircleListShowListener implements Animator.AnimatorListener {

	final CircleListView listView;
	final int index;
	final int offset;

	CircleListShowListener(CircleListView other, int pos, int high) {
		listView = other;
		index = pos;
		offset = high;
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		listView.moveBackward(index, offset);
		listView.animating = false;
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
		// Items are made visible before the first frame, so they are shown while the animation
		// plays.
		for (int i = 0; i < listView.itemViews.size(); i++) {
			listView.itemViews.get(i).setVisibility(View.VISIBLE);
		}
	}

}
