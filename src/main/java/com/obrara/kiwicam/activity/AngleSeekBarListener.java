/*
 * Seek bar listener for the angle screen. It shows the angle label only while the thumb is being
 * dragged, and turns each progress value into degrees that rotate the content view by the change
 * since the previous value.
 */
package com.obrara.kiwicam.activity;

import android.view.View;
import android.widget.SeekBar;

class AngleSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final AngleActivity angleActivity;

    AngleSeekBarListener(AngleActivity parent) {
        angleActivity = parent;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        angleActivity.angleText.setVisibility(View.GONE);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        angleActivity.angleText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Progress maps to degrees as (progress - 200) / 10, so 200 is 0, 0 is -20 and 300 is 10.
        angleActivity.angleText.setText(""+ (progress - 200f) / 10f);
        // The view receives only the change: moving from 215 (1.5) to 230 (3.0) rotates by 1.5,
        // which is why angleRotation must be updated afterwards.
        angleActivity.contentView.setRotateWithFitBound((progress - 200f) / 10f - angleActivity.angleRotation);

        angleActivity.angleRotation = (progress - 200f) / 10f;

    }

}
