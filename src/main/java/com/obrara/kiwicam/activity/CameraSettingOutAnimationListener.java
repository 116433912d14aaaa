package com.obrara.kiwicam.activity;

import android.view.View;
import android.view.animation.Animation;

/**
 * When the camera setting panel has slid out, it is hidden and the main setting row shows again.
 * Its toggles stay unclickable until the panel is opened again.
 */
class CameraSettingOutAnimationListener implements Animation.AnimationListener {
    final CameraFragment activity;

    CameraSettingOutAnimationListener(CameraFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.cameraSettingLayout.setVisibility(View.INVISIBLE);
        activity.mainSettingLayout.setVisibility(View.VISIBLE);
    }
}
