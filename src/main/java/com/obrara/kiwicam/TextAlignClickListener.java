/*
 * Each click calls the fragment's showCharacterMenu and passes it the clicked view.
 */
package com.obrara.kiwicam;

import android.view.View;

class TextAlignClickListener implements View.OnClickListener {
    final TextSelectActivity.TextSelectFragment owner;

    TextAlignClickListener(TextSelectActivity.TextSelectFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        owner.showCharacterMenu(view);
    }
}
