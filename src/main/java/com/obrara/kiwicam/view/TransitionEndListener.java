package com.obrara.kiwicam.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * When the slide-in ends, the new image becomes the old one and is drawn in place.
 */
class TransitionEndListener extends AnimatorListenerAdapter {

	final CircleRotateImageView view;

	TransitionEndListener(CircleRotateImageView parent) {
		view = parent;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		view.oldImage = view.newImage;
		view.newImage = null;
		view.newImageOffsetY = 0;
		view.invalidate();
	}
}
