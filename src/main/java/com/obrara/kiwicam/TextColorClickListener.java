/*
 * Each click calls the fragment's showColorMenu and passes it the clicked view.
 */
package com.obrara.kiwicam;

import android.view.View;

class TextColorClickListener implements View.OnClickListener {
    final TextSelectActivity.TextSelectFragment owner;

    TextColorClickListener(TextSelectActivity.TextSelectFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        owner.showColorMenu(view);
    }
}
