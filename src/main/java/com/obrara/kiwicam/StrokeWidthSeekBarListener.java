package com.obrara.kiwicam;

import android.widget.SeekBar;

/**
 * Sets the text sticker's stroke from the stroke seek bar, on top of the fill width: border =
 * (fill progress + stroke progress x borderScale) / 10.
 */
class StrokeWidthSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final TextSelectActivity.TextSelectFragment owner;

    StrokeWidthSeekBarListener(TextSelectActivity.TextSelectFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        owner.stickerView.setTextStickerTextBorderWidth((float) (owner.fillSeekBar.getProgress() + progress * owner.borderScale) / 10f);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
}
