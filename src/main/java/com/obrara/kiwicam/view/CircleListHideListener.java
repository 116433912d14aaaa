/*
 * When a hide animation ends, tells the CircleListView to move its items forward by the stored
 * index and offset. It then clears the list's animating flag; cancel, repeat and start do nothing.
 */
package com.obrara.kiwicam.view;

import android.animation.Animator;

class CircleListHideListener implements Animator.AnimatorListener {

	final CircleListView listView;
	final int index;
	final int offset;

	CircleListHideListener(CircleListView other, int pos, int high) {
		listView = other;
		index = pos;
		offset = high;
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		listView.moveForward(index, offset);
		listView.animating = false;
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

}
