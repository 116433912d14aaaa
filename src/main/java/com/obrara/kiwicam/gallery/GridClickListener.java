/*
 * Forwards a tap on a grid cell to the adapter's item click listener only when the listener is set
 * and the image view shows a BitmapDrawable with a bitmap.
 */
package com.obrara.kiwicam.gallery;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

class GridClickListener implements View.OnClickListener {

    final GalleryGridAdapter owner;

    GridClickListener(GalleryGridAdapter original) {
        this.owner = original;
    }

    @Override
    public void onClick(View v) {
        // A null drawable fails the instanceof test too, so an empty cell is ignored.
        if (owner.itemClickListener != null &&
        // 이미지가 없는 경우 blank로
                (((ImageView) v).getDrawable() instanceof BitmapDrawable) &&
                (((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap() != null)) {
            owner.itemClickListener.onClick(v);
        }
    }

}
