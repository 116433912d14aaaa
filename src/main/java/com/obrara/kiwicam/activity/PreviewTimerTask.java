/*
 * TimerTask that sends an empty message 0 to the fragment's cameraHandler when it fires.
 */
package com.obrara.kiwicam.activity;

import java.util.TimerTask;

class PreviewTimerTask extends TimerTask {
    final CameraFragment activity;

    PreviewTimerTask(CameraFragment activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.cameraHandler.sendEmptyMessage(0);
    }

}
