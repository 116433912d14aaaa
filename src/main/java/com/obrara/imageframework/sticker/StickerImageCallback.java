/*
 * Finishes a sticker once AsyncImageLoader delivers its image: it sets the bitmap, lays the
 * sticker out at the view's size, applies the stored scale limits and asks the view to redraw.
 */
package com.obrara.imageframework.sticker;

import com.obrara.imageframework.util.AsyncImageLoader;

class StickerImageCallback implements AsyncImageLoader.ImageLoadListener {
    final StickerView view;
    final Sticker sticker;
    final float offsetX;
    final float offsetY;

    StickerImageCallback(StickerView view, Sticker sticker, float offsetX, float offsetY) {
        this.view = view;
        this.sticker = sticker;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public void onLoadProgress(int progress) {
    }

    @Override
    public void onLoadComplete(String uri, AsyncImageLoader.ImageLoadResult result) {
        sticker.setBitmap(result.bitmap);
        sticker.setViewSize(view.getWidth(), view.getHeight());
        // The two stored floats are passed as the minimum and maximum scale.
        sticker.setScaleLimits(offsetX, offsetY);

        // Code 0 is the redraw message, which StickerHandler drops while redraws are blocked.
        view.handler.sendEmptyMessage(0);
    }
}
