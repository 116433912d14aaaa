/*
 * Animation listener for the camera fragment that coordinates the zoom label with the self-timer
 * label. When the animation starts it hides the zoom text and stops any countdown in progress.
 * When it ends it refreshes the timer text and shows the remaining seconds, but only if the zoom
 * text is not showing.
 */
package com.obrara.kiwicam.activity;

import android.view.View;
import android.view.animation.Animation;

class CountdownAnimationListener implements Animation.AnimationListener {

    final CameraFragment cameraFragment;

    CountdownAnimationListener(CameraFragment parent) {
        cameraFragment = parent;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        cameraFragment.zoomText.setVisibility(View.GONE);
        // A countdown is treated as running only while the timer label is visible and still
        // animating; the null checks cover a timer or task that was never created.
        if (cameraFragment.timerText.getVisibility() == View.VISIBLE
                && cameraFragment.timerText.getAnimation() != null) {
            if (cameraFragment.countdownTimer != null)
                cameraFragment.countdownTimer.cancel();
            if (cameraFragment.countdownTask != null)
                cameraFragment.countdownTask.cancel();
            cameraFragment.timerText.setVisibility(View.GONE);
        }
        cameraFragment.timerText.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (cameraFragment.zoomText.getVisibility() != View.VISIBLE) {
            cameraFragment.updateTimerText(cameraFragment.timerSeconds);
            // When timerSeconds is zero, only updateTimerText runs and the label stays hidden.
            if (cameraFragment.timerSeconds > 0) {
                cameraFragment.timerText.setVisibility(View.VISIBLE);
                cameraFragment.timerText.setText(String.valueOf(cameraFragment.timerSeconds));
            }
        }
    }
}
