/*
 * Closes the panel, then passes the clicked view's String tag to the fragment's sticker listener
 * as a file path, with -1 as the id.
 */
package com.obrara.kiwicam;

import android.view.View;

class StickerNameClickListener implements View.OnClickListener {
    final StickerSelectActivity.StickerEditFragment.PackLoadTask owner;

    StickerNameClickListener(StickerSelectActivity.StickerEditFragment.PackLoadTask task) {
        owner = task;
    }

    @Override
    public void onClick(View view) {
        owner.editFragment.dismissPanel();
        String tmp = (String) view.getTag();
        owner.editFragment.getStickerListener().onSelect(-1, tmp);
    }
}
