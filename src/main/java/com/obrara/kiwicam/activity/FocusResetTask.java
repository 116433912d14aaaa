/*
 * TimerTask scheduled by CameraEventCallback after autofocus; when it fires, it sends an empty
 * message to shutterHandler on the timer thread.
 */
package com.obrara.kiwicam.activity;

import java.util.TimerTask;

class FocusResetTask extends TimerTask {
    final CameraEventCallback callback;

    FocusResetTask(CameraEventCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.shutterHandler.sendEmptyMessage(0);

    }

}
