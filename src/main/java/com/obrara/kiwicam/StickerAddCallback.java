/*
 * Adds the picked sticker through the fragment's editor, or shows a long toast instead once the
 * sticker limit is reached.
 */
package com.obrara.kiwicam;

import android.widget.Toast;

import com.obrara.kiwicam.adapter.ItemSelectListener;
import com.obrara.kiwicam.view.ToastHelper;

class StickerAddCallback implements ItemSelectListener {

    final StickerSelectActivity.StickerEditFragment owner;

    StickerAddCallback(StickerSelectActivity.StickerEditFragment fragment) {
        owner = fragment;
    }
    @Override
    public void onSelect(int id, String filePath) {
        // More than 99 puts the cap at 100: an add is refused when 100 stickers already exist.
        if( owner.editor.getStickerCount() > 99 ) {
            String stringToast = owner.getResources().getString(R.string.msg_cannot_add_sticker_any_more);
            ToastHelper.show(owner.getActivity(), stringToast, Toast.LENGTH_LONG);
        } else {
            owner.editor.loadSticker(id, filePath);
        }
    }
}
