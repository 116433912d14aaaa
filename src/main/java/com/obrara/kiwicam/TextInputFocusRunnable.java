/*
 * Closes the slide bar, marks the input-menu view as selected, then reopens the bar, so the bar
 * ends up open with input selected.
 */
package com.obrara.kiwicam;

class TextInputFocusRunnable implements Runnable {
    final TextSelectActivity.TextSelectFragment owner;

    TextInputFocusRunnable(TextSelectActivity.TextSelectFragment fragment) {
        owner = fragment;
    }

    @Override
    public void run() {
        owner.closeSlideBar(true);
        owner.rootView.findViewById(R.id.edit_text_menu_input).setSelected(true);
        owner.openSlideBar();
    }
}
