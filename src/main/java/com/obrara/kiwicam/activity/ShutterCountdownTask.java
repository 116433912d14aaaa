/*
 * One step of the shutter countdown. Each run raises countdownState and sends it to timerHandler
 * until it reaches timerSeconds; the next run sends -1, captures the picture and cancels
 * countdownTimer.
 */
package com.obrara.kiwicam.activity;

import java.util.TimerTask;

class ShutterCountdownTask extends TimerTask {
    final CameraFragment activity;

    ShutterCountdownTask(CameraFragment activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // With timerSeconds at 3, three runs send 1, 2 and 3, and the fourth run captures.
        if (activity.countdownState < activity.timerSeconds) {
            activity.countdownState++;
            activity.timerHandler.sendEmptyMessage(activity.countdownState);
        } else {
            activity.timerHandler.sendEmptyMessage(-1);
            activity.capturePicture();
            activity.countdownTimer.cancel();
        }
    }

}
