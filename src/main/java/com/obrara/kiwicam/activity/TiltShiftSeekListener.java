/*
 * Links the tilt seek bar to the tilt view. While the bar is dragged, only the view's space
 * follows the progress. On release, the progress is saved into the tilt shape's sliderValue and
 * the effect is applied once.
 */
package com.obrara.kiwicam.activity;

import android.widget.SeekBar;

class TiltShiftSeekListener implements SeekBar.OnSeekBarChangeListener {
	
	final TiltShiftActivity activity;

	TiltShiftSeekListener(TiltShiftActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		activity.tiltView.setSpace(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		activity.tiltView.getTiltShape().sliderValue = seekBar.getProgress();
		activity.applyTiltEffect();
	}
}
