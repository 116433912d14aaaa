/*
 * Answers the camera's shutter callback by writing a debug log line only.
 */
package com.obrara.kiwicam.camera;

import android.hardware.Camera;
import android.util.Log;

class ShutterSoundListener implements Camera.ShutterCallback {
	ShutterSoundListener(CameraManager controller) {
		this.controller = controller;
	}

	final CameraManager controller;

	@Override
	public void onShutter() {
		Log.d("KNE", "onShutter");
	}
}
