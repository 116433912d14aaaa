/*
 * Forwards TransformController's invalidate requests to the sticker view, so a transform change
 * repaints it.
 */
package com.obrara.imageframework.sticker;

import com.obrara.imageframework.view.TransformController;

class StickerInvalidateListener implements TransformController.InvalidateListener {
    final StickerView view;

    StickerInvalidateListener(StickerView view) {
        this.view = view;
    }

    @Override
    public void onInvalidate() {
        view.invalidate();
    }
}
