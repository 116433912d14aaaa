/*
 * Runnable that aborts a visible self-timer countdown: it cancels the timer and its task, hides
 * the timer label and resets the timer text to zero.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class TimerHideRunnable implements Runnable {

    final CameraFragment cameraFragment;

    TimerHideRunnable(CameraFragment parent) {
        cameraFragment = parent;
    }

    @Override
    public void run() {
        // Does nothing when the label does not exist or is already hidden, so running it again
        // after an abort has no effect.
        if (cameraFragment.timerText != null && cameraFragment.timerText.getVisibility() == View.VISIBLE) {
            if (cameraFragment.countdownTimer != null)
                cameraFragment.countdownTimer.cancel();
            if (cameraFragment.countdownTask != null)
                cameraFragment.countdownTask.cancel();
            cameraFragment.timerText.setVisibility(View.GONE);
            cameraFragment.updateTimerText(0);
        }
    }
}
