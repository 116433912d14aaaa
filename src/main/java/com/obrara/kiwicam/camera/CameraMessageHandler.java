/*
 * Whenever a message arrives, starts a FaceUpdateTask on a background executor, but only while the
 * manager has face detection active and preview running. Both flags are read under faceLock, so
 * they are checked together.
 */
package com.obrara.kiwicam.camera;

import android.os.Handler;
import android.os.Message;

import com.obrara.imageframework.util.key.TaskExecutor;

class CameraMessageHandler extends Handler {
    final CameraManager controller;

    CameraMessageHandler(CameraManager controller) {
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        synchronized (this.controller.faceLock) {
            if (this.controller.faceActive) {
                if (this.controller.previewing) {
                    TaskExecutor.getInstance().execute(this.controller.new FaceUpdateTask());//异步执行
                }
            }
        }
    }
}
