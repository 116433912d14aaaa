/*
 * Closes the panel, then passes the clicked view's Integer tag to the fragment's sticker listener
 * as the sticker id, with an empty path.
 */
package com.obrara.kiwicam;

import android.view.View;

class StickerTagClickListener implements View.OnClickListener {
    final StickerSelectActivity.StickerEditFragment.PackLoadTask owner;

    StickerTagClickListener(StickerSelectActivity.StickerEditFragment.PackLoadTask task) {
        owner = task;
    }

    @Override
    public void onClick(View view) {
        owner.editFragment.dismissPanel();
        int tmp = (Integer) view.getTag();
        owner.editFragment.getStickerListener().onSelect(tmp, "");
    }
}
