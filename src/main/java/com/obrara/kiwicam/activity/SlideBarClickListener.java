/*
 * Forwards any click to the owning dialog's hideMenu, which hides the keyboard, slides the menu
 * down and dismisses the dialog.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class SlideBarClickListener implements View.OnClickListener
{
    final TextEditDialogFragment owner;

    SlideBarClickListener(TextEditDialogFragment fragment)
    {
        owner = fragment;
    }
    @Override
    public void onClick(View v) {
        owner.hideMenu(v);
    }
}
