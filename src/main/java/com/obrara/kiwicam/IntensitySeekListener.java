/*
 * Turns slider movement into overlay strength. The raw progress is used directly as the overlay
 * alpha, and a percentage appears in a text view that is visible only while the slider is dragged.
 */
package com.obrara.kiwicam;

import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

class IntensitySeekListener implements SeekBar.OnSeekBarChangeListener {
  final FilterSelectActivity.FilterFragment owner;

  IntensitySeekListener(FilterSelectActivity.FilterFragment owner) {
    this.owner = owner;
  }

  public void onStopTrackingTouch(SeekBar seekBar)
  {
    this.owner.seekValueText.setText("");
    this.owner.seekValueText.setVisibility(View.INVISIBLE);
  }

  public void onStartTrackingTouch(SeekBar seekBar)
  {
    this.owner.seekValueText.setVisibility(View.VISIBLE);
  }

  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    Log.i("onProgressChanged", "progress(" + progress + ")");
    // Progress is treated as 0 to 255: a progress of 128 gives 128 / 255 * 100 = 50.2, cut down to
    // 50.
    int seekVal = (int)(progress / 255.0F * 100.0F);
    Log.i("onProgressChanged", "seekVal(" + seekVal + ")");
    this.owner.seekValueText.setText(String.valueOf(seekVal));
    this.owner.cropImageView.setOverlayImageAlpha(progress);
  }
}
