/*
 * Handler that ignores the message contents. On every message it hides zoomText, refreshes the
 * timer text from timerSeconds and, when timerSeconds is positive, shows that number in timerText.
 */
package com.obrara.kiwicam.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

@SuppressLint("HandlerLeak")
class TimerLabelHandler extends Handler {
    final CameraFragment activity;

    TimerLabelHandler(CameraFragment activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.zoomText.setVisibility(View.GONE);
        activity.updateTimerText(activity.timerSeconds);

        // At zero, timerText keeps whatever visibility it already had.
        if (activity.timerSeconds > 0) {
            activity.timerText.setVisibility(View.VISIBLE);
            activity.timerText.setText("" + activity.timerSeconds);
        }
    }

}
