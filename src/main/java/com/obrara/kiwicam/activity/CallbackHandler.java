/*
 * Handler that answers every message, whatever its contents, by asking the CameraFragment to hide
 * the system UI.
 */
package com.obrara.kiwicam.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

@SuppressLint("HandlerLeak")
class CallbackHandler extends Handler {
    final CameraFragment activity;

    CallbackHandler(CameraFragment activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.hideSystemUi();
    }

}
