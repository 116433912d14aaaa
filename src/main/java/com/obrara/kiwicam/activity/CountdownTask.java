/*
 * Timer task for the camera self-timer. Each tick raises countdownState and posts it to
 * timerHandler until it reaches timerSeconds. It then posts -1, captures the picture and cancels
 * the timer.
 */
package com.obrara.kiwicam.activity;

import java.util.TimerTask;

class CountdownTask extends TimerTask {

    final CameraFragment.TapGestureListener owner;

    CountdownTask(CameraFragment.TapGestureListener self) {
        owner = self;
    }

    @Override
    public void run() {
        // With timerSeconds 3 and a state starting at 0, the ticks post 1, 2 and 3, and the fourth
        // tick captures.
        if (owner.fragment.countdownState < owner.fragment.timerSeconds) {
            owner.fragment.countdownState++;
            owner.fragment.timerHandler.sendEmptyMessage(owner.fragment.countdownState);
        } else {
            owner.fragment.timerHandler.sendEmptyMessage(-1);
            owner.fragment.capturePicture();
            owner.fragment.countdownTimer.cancel();
        }
    }
}
