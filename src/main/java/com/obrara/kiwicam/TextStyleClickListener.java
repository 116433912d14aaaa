/*
 * Each click opens the fragment's input menu for the clicked view itself, not for a view looked up
 * from the root.
 */
package com.obrara.kiwicam;

import android.view.View;

class TextStyleClickListener implements View.OnClickListener {
    final TextSelectActivity.TextSelectFragment owner;

    TextStyleClickListener(TextSelectActivity.TextSelectFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        owner.openInputMenu(view);
    }
}
