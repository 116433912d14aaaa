/*
 * Seek bar listener for the frame overlay's strength. While the fragment's userSeeking flag is
 * set, progress from 0 to 255 updates the overlay alpha, the stored intensity, and a percentage
 * label shown during dragging.
 */
package com.obrara.kiwicam;

import android.view.View;
import android.widget.SeekBar;

class OverlayAlphaListener implements SeekBar.OnSeekBarChangeListener {
    final FrameSelectActivity.FrameFragment    fragment;
    OverlayAlphaListener( FrameSelectActivity.FrameFragment fragment ) {
        this.fragment = fragment;
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        fragment.intensityText.setText("");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        fragment.intensityText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        if( fragment.userSeeking ) {
            // The label shows progress as a whole percent of 255, truncated; progress 128 gives
            // 50.
            fragment.intensityText
            .setText(String.valueOf((int) ((float) progress / 255.0 * 100.0)));
            fragment.intensity = progress;
            fragment.overlayView.setOverlayImageAlpha(progress);
        }
    }

}
