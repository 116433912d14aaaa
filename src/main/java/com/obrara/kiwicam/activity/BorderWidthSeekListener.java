/*
 * Seek bar listener that sets the collage frame border width from the progress value, enables the
 * collage and tags the collage view as edit; touch start and stop do nothing.
 */
package com.obrara.kiwicam.activity;

import android.widget.SeekBar;

class BorderWidthSeekListener implements SeekBar.OnSeekBarChangeListener {

    final CollageEditActivity.EditFragment collageActivity;

    BorderWidthSeekListener(CollageEditActivity.EditFragment parent) {
        collageActivity = parent;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The width is progress plus one, so progress 0 still gives width 1 and progress 4 gives
        // 5.
        collageActivity.collageView.setFrameBorderWidth(progress + 1);
        collageActivity.setCollageEnabled(true);
        collageActivity.collageView.setTag("edit");
    }
}
