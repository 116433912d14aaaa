/*
 * On any message it opens the fragment's pack picker, skipping this when the fragment is no longer
 * attached to an activity.
 */
package com.obrara.kiwicam;

import android.os.Handler;
import android.os.Message;

class StickerSelectHandler extends Handler {
    final StickerSelectActivity.StickerEditFragment owner;

    StickerSelectHandler(StickerSelectActivity.StickerEditFragment fragment) {
        super();
        owner = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        if( owner.getActivity() != null ) {
            owner.openPackPicker();
        }
    }
}
