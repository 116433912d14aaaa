/*
 * Re-applies the tilt effect on the activity each time the tilt view reports it was invalidated.
 */
package com.obrara.kiwicam.activity;

import com.obrara.kiwicam.view.TiltShiftView;

class TiltShiftListener implements TiltShiftView.InvalidateListener {
	
	final TiltShiftActivity activity;

	TiltShiftListener(TiltShiftActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInvalidate() {
		activity.applyTiltEffect();
	}
}
