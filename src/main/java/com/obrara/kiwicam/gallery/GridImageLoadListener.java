/*
 * Image-loading callback for grid cells that makes a cell clickable only after its image finishes
 * loading; start, failure and cancel do nothing, so a failed cell stays unclickable.
 */
package com.obrara.kiwicam.gallery;

import android.graphics.Bitmap;
import android.view.View;

class GridImageLoadListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {

    final GalleryGridAdapter owner;

    GridImageLoadListener(GalleryGridAdapter original) {
        this.owner = original;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // The grid adapter resets clickable to false on every bind, so this is what enables taps.
        view.setClickable(true);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

}
