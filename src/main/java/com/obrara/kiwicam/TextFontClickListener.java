/*
 * Each click calls the fragment's showBubbleMenu and passes it the clicked view.
 */
package com.obrara.kiwicam;

import android.view.View;

class TextFontClickListener implements View.OnClickListener {
    final TextSelectActivity.TextSelectFragment owner;

    TextFontClickListener(TextSelectActivity.TextSelectFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        owner.showBubbleMenu(view);
    }
}
