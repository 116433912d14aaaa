/*
 * Ignores the clicked view and opens the input menu for edit_text_menu_input, which it looks up
 * from the fragment's root view on every click.
 */
package com.obrara.kiwicam;

import android.view.View;

class TextInputClickListener implements View.OnClickListener {
    final TextSelectActivity.TextSelectFragment owner;

    TextInputClickListener(TextSelectActivity.TextSelectFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        owner.openInputMenu(owner.rootView.findViewById(R.id.edit_text_menu_input));
    }
}
