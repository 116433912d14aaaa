/*
 * Handler that restarts the focus indicator on the camera fragment. It clears any running
 * animation, resets the indicator to its normal drawable, makes it visible and plays the focus-in
 * animation with a FocusInAnimationListener attached.
 */
package com.obrara.kiwicam.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obrara.kiwicam.R;

class FocusInHandler extends Handler {

    final CameraFragment cameraFragment;

    FocusInHandler(CameraFragment parent) {
        cameraFragment = parent;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive after the fragment has lost its activity are dropped, because
        // loading the animation needs that activity as context.
        if (cameraFragment.getActivity() != null) {
            cameraFragment.focusView.clearAnimation();
            cameraFragment.focusView.setBackgroundResource(R.drawable.img_focus_nor);
            Animation anim = AnimationUtils.loadAnimation(cameraFragment.getActivity(), R.anim.focus_in_effect);
            anim.setAnimationListener(new FocusInAnimationListener(FocusInHandler.this));
            cameraFragment.focusView.setVisibility(View.VISIBLE);
            cameraFragment.focusView.startAnimation(anim);
        }
    }
}
