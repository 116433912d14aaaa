/*
 * Puts a loaded bitmap into the edit fragment's two crop image views. It also stores the bitmap in
 * the FilterManager cache, keyed by the ORIGINAL_PICTURE argument.
 */
package com.obrara.kiwicam.activity;

import android.graphics.Bitmap;

import com.obrara.imageframework.filter.FilterManager;

class ShowFilteredImageRunnable implements Runnable
{
    final EditFragment.LoadImageTask owner;

    final Bitmap bitmap;

    ShowFilteredImageRunnable(EditFragment.LoadImageTask task, Bitmap bitmap)
    {
        owner = task;
        this.bitmap = bitmap;
    }
    @Override
    public void run()
    {
        owner.fragment.cropImageView.setImageBitmap(bitmap);
        // reset() runs with the new bitmap already set, and the bitmap is set once more after it,
        // so the view ends on this bitmap.
        owner.fragment.cropImageView.reset();
        owner.fragment.cropImageView.setImageBitmap(bitmap);
        owner.fragment.cropImageViewOrigin.setImageBitmap(bitmap);
        FilterManager.getInstance(owner.fragment.getActivity()).putBitmap(owner.fragment.getArguments().getString("ORIGINAL_PICTURE"), bitmap);
    }
}
