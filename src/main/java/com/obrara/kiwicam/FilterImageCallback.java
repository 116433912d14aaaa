/*
 * Receives the result of a filter run for the filter fragment. On success it puts the new bitmap
 * in place as the overlay, moves the intensity slider to its maximum and refreshes on the UI
 * thread. On failure it only refreshes.
 */
package com.obrara.kiwicam;

import android.graphics.Bitmap;
import android.view.View;

import com.obrara.imageframework.filter.FilterManager;

class FilterImageCallback implements FilterManager.FilterListener {
  final FilterSelectActivity.FilterFragment owner;

  FilterImageCallback(FilterSelectActivity.FilterFragment owner) {
    this.owner = owner;
  }

  public void onFilteringFailed(int type, Object userData)
  {
    this.owner.refresh();
  }

  public void onFilteringComplete(Bitmap bmp, String filterCode, int type, Object userData)
  {    
    // The old scaled bitmap is recycled unless it is the base bitmap itself, which is still in
    // use.
    if ((this.owner.scaledBitmap != null) && (this.owner.scaledBitmap != this.owner.baseBitmap)) {
      this.owner.scaledBitmap.recycle();
      this.owner.scaledBitmap = null;
    }
    this.owner.scaledBitmap = bmp;
    this.owner.cropImageView.setOverlayImage(bmp);
    this.owner.seekBar.setProgress(this.owner.seekBar.getMax());
    if (this.owner.categoryLayout.getVisibility() != View.VISIBLE)
      this.owner.seekBarLayout.setVisibility(View.VISIBLE);
    if (this.owner.getActivity() != null)
      this.owner.getActivity().runOnUiThread(new UiRefreshRunnable(this));
  }
}
