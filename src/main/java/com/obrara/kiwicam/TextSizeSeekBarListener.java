/*
 * Maps seek bar progress to the text sticker's text width and border width; starting and stopping
 * tracking do nothing.
 */
package com.obrara.kiwicam;

import android.widget.SeekBar;

class TextSizeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final TextSelectActivity.TextSelectFragment owner;

    TextSizeSeekBarListener(TextSelectActivity.TextSelectFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is divided by 10, so 25 gives 2.5.
        owner.stickerView.setTextStickerTextWidth((float) progress / 10f);
        // The border adds the stroke bar's progress times borderScale before dividing; for
        // example, 25 + 4*2 = 33 gives 3.3.
        owner.stickerView.setTextStickerTextBorderWidth((float) (progress + owner.strokeSeekBar.getProgress() * owner.borderScale) / 10f);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
}
