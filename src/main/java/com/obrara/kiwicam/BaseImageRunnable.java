/*
 * Runnable that pushes a newly loaded base bitmap into a filter fragment's views. Both crop views
 * get the fragment's baseBitmap, the filter list gets the preview bitmap passed in, and the
 * fragment is then redrawn.
 */
package com.obrara.kiwicam;

import android.graphics.Bitmap;

class BaseImageRunnable implements Runnable {
    final FilterSelectActivity.FilterFragment.ImageLoadTask holder;
    final Bitmap bitmap;
    BaseImageRunnable( FilterSelectActivity.FilterFragment.ImageLoadTask holder, Bitmap bitmap ) {
        this.holder = holder;
        this.bitmap = bitmap;
    }
    @Override
    public void run() {
        holder.fragment.cropImageView.setBaseImage( holder.fragment.baseBitmap );
        holder.fragment.originCropImageView.setBaseImage( holder.fragment.baseBitmap );
        holder.fragment.filterAdapter.setPreviewBitmap( bitmap );
        holder.fragment.filterAdapter.notifyDataSetChanged();
        holder.fragment.refresh();
    }
}
