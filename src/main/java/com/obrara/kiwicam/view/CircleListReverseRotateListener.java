/*
 * Rotates every item of a CircleListView backwards while a ValueAnimator runs. Each frame turns
 * the change in the animated integer into a step, moves each item by the negated step from its
 * stored angle, and writes the new angle back into the item's tag.
 */
package com.obrara.kiwicam.view;

import android.animation.ValueAnimator;

import com.obrara.kiwicam.R;

class CircleListReverseRotateListener implements ValueAnimator.AnimatorUpdateListener {

	final CircleListView listView;

	int lastValue;

	CircleListReverseRotateListener(CircleListView other) {
		listView = other;

		lastValue = 0;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// Step since the previous frame. lastValue starts at 0, so animated values 0, 10, 25 give
		// steps 10 and then 15.
		int value = (Integer) animation.getAnimatedValue() - lastValue;
		for (int i = 0; i < listView.itemViews.size(); i++) {
			listView.itemViews.get(i).setX(
					listView.computeX(
							value * -1,
							(double) listView.itemViews.get(i).getTag(R.string.angle)));
			listView.itemViews.get(i).setY(
					listView.computeY(
							value * -1,
							(double) listView.itemViews.get(i).getTag(R.string.angle)));

			// The tag holds radians, and the step is converted with PI/180: a step of 10 lowers
			// the angle by about 0.1745.
			listView.itemViews.get(i).setTag(
					R.string.angle,
					(double) listView.itemViews.get(i).getTag(R.string.angle) + value * -1
							* (Math.PI / 180.0));
			listView.itemViews.get(i).requestLayout();
		}
		lastValue = (Integer) animation.getAnimatedValue();
	}

}
