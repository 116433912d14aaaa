package com.obrara.kiwicam.activity;

import java.util.TimerTask;

/**
 * TimerTask whose run sends an empty message 0 to the CameraFragment's cameraHandler.
 */
class PreviewRetryTimerTask extends TimerTask {
    final CameraFragment activity;

    PreviewRetryTimerTask(CameraFragment activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.cameraHandler.sendEmptyMessage(0);
    }
    
}
