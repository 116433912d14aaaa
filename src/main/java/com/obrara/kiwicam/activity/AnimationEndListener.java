/*
 * Marks the splash activity as started once the splash text fade-in ends; the splash handler polls
 * that flag before it opens the package picker.
 */
package com.obrara.kiwicam.activity;

import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {
	final SplashHandler handler;

	AnimationEndListener(SplashHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		
		handler.activity.started = true;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

}
