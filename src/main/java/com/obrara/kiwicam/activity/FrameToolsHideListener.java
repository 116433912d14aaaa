/*
 * Hides the edit fragment's photo popup at the end of the tools' shrink animation; start and
 * repeat do nothing.
 */
package com.obrara.kiwicam.activity;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the collage photo popup when its tools have shrunk away.
 */
class FrameToolsHideListener implements Animation.AnimationListener {
	/**
	 * Set once in the constructor and read at animation end.
	 */
	final CollageEditActivity.EditFragment fragment;

	FrameToolsHideListener(CollageEditActivity.EditFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// INVISIBLE rather than GONE keeps the popup's space in the layout.
		fragment.photoClickPopup.setVisibility(View.INVISIBLE);
	}
}
