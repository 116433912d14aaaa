/*
 * Seek bar listener for VignetteActivity. While the user drags vignetteSeekBar, it shows the
 * progress as a percentage and applies the raw progress as the overlay image alpha on
 * imageFilteringView.
 */
package com.obrara.kiwicam.activity;

import android.view.View;
import android.widget.SeekBar;

class VignetteSeekListener implements SeekBar.OnSeekBarChangeListener {
    final VignetteActivity activity;

    VignetteSeekListener(VignetteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        // The text is cleared when the drag ends, but the view stays visible.
        activity.seekValueText.setText("");
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        activity.seekValueText
                .setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar,
            final int progress, final boolean fromUser) {

        // Progress changes made in code, or coming from any other seek bar, are ignored.
        if (fromUser && seekBar.equals(activity.vignetteSeekBar)) {
            // The progress is divided by 255 and scaled to 100, then truncated; a progress of 128
            // gives 50.19, shown as 50.
            activity.seekValueText.setText(String
                    .valueOf((int) (((float) progress / 255.0) * 100.0)));
            activity.overlayAlpha = progress;
            activity.imageFilteringView
                    .setOverlayImageAlpha(activity.overlayAlpha);
        }
    }

}
