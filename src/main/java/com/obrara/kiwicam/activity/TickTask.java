/*
 * Timer task that sends an empty message with what = 0 to the camera fragment's cameraHandler on
 * each run, passing work from the timer thread to that handler.
 */
package com.obrara.kiwicam.activity;

import java.util.TimerTask;

class TickTask extends TimerTask {

    final CameraFragment.ZoomGestureListener owner;

    TickTask(CameraFragment.ZoomGestureListener self) {
        owner = self;
    }

    @Override
    public void run() {
        owner.fragment.cameraHandler.sendEmptyMessage(0);
    }
}
