/*
 * Takes the autofocus result of takePicture2 and posts a FocusRunnable to the manager's handler,
 * so the capture continues on that handler's thread.
 */
package com.obrara.kiwicam.camera;

import android.hardware.Camera;
import android.util.Log;

class FocusCallback implements Camera.AutoFocusCallback {
	final CameraManager owner;
	
	FocusCallback(CameraManager owner){
		this.owner = owner;
	}
	
	@Override
	public void onAutoFocus(final boolean succeed, final Camera camera) {
		Log.d("howon", "onAutoFocus() getZoom : "+ owner.camera.getParameters().getZoom());
		
		owner.handler.post(new FocusRunnable(this, succeed, camera));
	}
}
