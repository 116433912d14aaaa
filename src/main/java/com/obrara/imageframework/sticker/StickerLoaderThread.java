/*
 * Loads a sticker bitmap on a background thread from the template directory, using either the
 * app's assets or the file system as TemplateManager reports. It then lays the sticker out and
 * sends a redraw message. An IOException while opening is swallowed, so no redraw is sent in that
 * case.
 */
package com.obrara.imageframework.sticker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obrara.imageframework.collage.TemplateManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class StickerLoaderThread extends Thread {
    final StickerView view;
    final String path;
    final Sticker sticker;
    final float offsetX;
    final float offsetY;

    StickerLoaderThread(StickerView view, String path, Sticker sticker, float offsetX, float offsetY) {
        this.view = view;
        this.path = path;
        this.sticker = sticker;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public void run() {
        InputStream is = null;
        try {
            if (TemplateManager.getInstance(view.getContext()).isUseAssets()) {
                is = view.getContext().getResources().getAssets().open(TemplateManager.getInstance(view.getContext()).getTemplateDir() + path);
            } else {
                is = new FileInputStream(TemplateManager.getInstance(view.getContext()).getTemplateDir() + path);
            }

            // decodeStream returns null for data it cannot decode, and that null is passed on to
            // setBitmap.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            sticker.setBitmap(bitmap);
            sticker.setViewSize(view.getWidth(), view.getHeight());
            sticker.setScaleLimits(offsetX, offsetY);

            // Sent through the view's handler, so the redraw runs on the handler's looper thread
            // rather than this one.
            view.handler.sendEmptyMessage(0);
        } catch (IOException e) {
        } finally {
            // The stream is closed even after a failure, and an error on close is ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
