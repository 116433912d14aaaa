/*
 * Receives CameraManager events for the CameraFragment. Before a shot it cancels the pending
 * focus-reset timer and posts to filterChangeHandler. After autofocus it shows the in-focus or
 * out-of-focus image and schedules a reset one second later. On capture it shows the progress view
 * and hands the image bytes to a PictureSaveTask on the TaskExecutor.
 */
package com.obrara.kiwicam.activity;

import android.hardware.Camera;
import android.view.View;

import com.obrara.imageframework.util.key.TaskExecutor;
import com.obrara.kiwicam.R;
import com.obrara.kiwicam.camera.CameraManager;

import java.util.Timer;

class CameraEventCallback implements CameraManager.CameraListener {
    final CameraFragment activity;

    CameraEventCallback(CameraFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onPreparePicture() {

        // Cancel the pending timer, if any
        if (activity.idleTimer != null) {
            activity.idleTimer.cancel();
        }
        activity.filterChangeHandler.sendEmptyMessage(0);
    }

    @Override
    public void onAutoFocusResult(boolean state) {
        // A failed focus shows the out-of-focus image only when the second camera is not in use;
        // on the second camera the in-focus image appears whatever the result.
        if (state == false && !activity.cameraController.isSecondCamera()) {
            activity.focusView.setBackgroundResource(R.drawable.img_focus_out);
        } else {
            activity.focusView.setBackgroundResource(R.drawable.img_focus_in);
        }

        if (activity.idleTimer != null) {
            activity.idleTimer.cancel();
        }
        // Each result replaces the Timer, so only the latest reset fires; 1000 ms later
        // FocusResetTask posts to shutterHandler.
        activity.idleTimer = new Timer();
        activity.idleTimerTask = new FocusResetTask(this);
        activity.idleTimer.schedule(activity.idleTimerTask, 1000);
    }

    @Override
    public void onImageCaptured(final byte[] data,
            final byte[] referenceImageData, final Camera cameraDevice) {
        // Progress shows first; PictureSaveTask then runs on the TaskExecutor.
        activity.imageProgress.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance().execute(
                activity.new PictureSaveTask(data, referenceImageData));
    }
    
}
