/*
 * Handler that plays the focus-out animation on the camera fragment's focus indicator, with a
 * FocusOutAnimationListener attached, for each message it receives.
 */
package com.obrara.kiwicam.activity;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obrara.kiwicam.R;

class FocusOutHandler extends Handler {

    final CameraFragment cameraFragment;

    FocusOutHandler(CameraFragment parent) {
        cameraFragment = parent;
    }

    @Override
    public void handleMessage(Message msg) {
        // Skipped once getActivity() returns null, since the animation is loaded with the activity
        // as context.
        if (cameraFragment.getActivity() != null) {
            Animation anim = AnimationUtils.loadAnimation(cameraFragment.getActivity(), R.anim.focus_out_effect);
            anim.setAnimationListener(new FocusOutAnimationListener(FocusOutHandler.this));
            cameraFragment.focusView.startAnimation(anim);
        }
    }
}
