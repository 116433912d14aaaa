/*
 * Keeps one bitmap in each of two lazily created shared holders. setBitmap stores the result of
 * Bitmap.createBitmap on the argument rather than the argument itself, or clears the holder on
 * null.
 */
package com.obrara.kiwicam.collage;

import android.graphics.Bitmap;

public class BitmapHolder {

    private Bitmap bitmap;

    private static BitmapHolder sInstance;
    private static BitmapHolder sSecondInstance;

    /**
     * Synchronized so that two threads calling at once cannot create two first instances.
     */
    public static synchronized BitmapHolder getInstance() {
        if (null == sInstance) {
            sInstance = new BitmapHolder();
        }

        return sInstance;
    }

    public static synchronized BitmapHolder getSecondInstance() {
        if (null == sSecondInstance) {
            sSecondInstance = new BitmapHolder();
        }

        return sSecondInstance;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {

        if (bitmap != null) {
            this.bitmap = Bitmap.createBitmap(bitmap);
        } else {
            this.bitmap = null;
        }
    }
}
