package com.obrara.kiwicam.gallery;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Only the overload that receives a Bitmap does anything: it makes the cell clickable. The other
 * callbacks leave it non-clickable.
 */
class GridImageLoadListener implements com.d.a.b.f.a {

    final GalleryGridAdapter owner;

    GridImageLoadListener(GalleryGridAdapter original) {
        this.owner = original;
    }

    @Override
    public void a(String imageUri, View view) {

    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        view.setClickable(true);
    }

    @Override
    public void a(String imageUri, View view, com.d.a.b.a.b failReason) {

    }

    @Override
    public void b(String imageUri, View view) {

    }

}
