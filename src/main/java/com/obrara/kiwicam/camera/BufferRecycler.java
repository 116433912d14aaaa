/*
 * Returns each preview byte array to the camera's callback-buffer queue once the filter renderer
 * hands it back, as a raw or processed frame, so the camera can refill it.
 */
package com.obrara.kiwicam.camera;

import com.obrara.imageframework.filter.renderscript.FilterRenderer;

class BufferRecycler implements FilterRenderer.FrameListener {
    final CameraManager owner;

    BufferRecycler(CameraManager owner) {
        this.owner = owner;
    }

    @Override
    public void onProcessed(byte[] data) {
        if (owner.camera != null) {
            owner.camera.addCallbackBuffer(data);
        }
    }

    @Override
    public void onFrame(byte[] data) {
        if (owner.camera != null) {
            owner.camera.addCallbackBuffer(data);
        }
    }
}
