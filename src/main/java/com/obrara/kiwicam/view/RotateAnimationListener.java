/*
 * Copies each animated integer into the image view's new-image Y offset and asks for a redraw.
 */
package com.obrara.kiwicam.view;

import android.animation.ValueAnimator;

class RotateAnimationListener implements ValueAnimator.AnimatorUpdateListener {
	final CircleRotateImageView imageView;

	RotateAnimationListener(CircleRotateImageView other) {
		imageView = other;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		imageView.newImageOffsetY = (Integer) animation.getAnimatedValue();
		imageView.invalidate();
	}
}
