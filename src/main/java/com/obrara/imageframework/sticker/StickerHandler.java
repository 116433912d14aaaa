/*
 * Routes three message codes to the sticker view: 0 redraws, 1 sets the Sticker in obj as an
 * image, and 2 updates stickers. Each code is dropped while its view flag blocks it, both when it
 * is sent and when it is handled.
 */
package com.obrara.imageframework.sticker;

import android.os.Handler;
import android.os.Message;

class StickerHandler extends Handler {
    final StickerView view;

    StickerHandler(StickerView view) {
        this.view = view;
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        // Every send and post variant passes through here, so a blocked message is recycled and
        // never queued. Because && binds before ||, each code is tested with its own flag.
        if (msg.what == 0 && view.redrawBlocked || msg.what == 1 && view.loadBlocked || msg.what == 2 && view.updateBlocked) {
            msg.recycle();
            return false;
        }
        return super.sendMessageAtTime(msg, uptimeMillis);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // The flag is checked again because it may change while the message waits in the
                // queue.
                if (!view.redrawBlocked) {
                    // Drops other pending redraws, so queued requests collapse into one
                    // invalidate.
                    view.handler.removeMessages(0);
                    view.invalidate();
                }
                break;
            case 1:
                if (!view.loadBlocked) {
                    view.setStickerImage((Sticker) msg.obj);
                }
                break;
            case 2:
                if (!view.updateBlocked) {
                    view.updateStickers();
                }
                break;
        }
    }
}
