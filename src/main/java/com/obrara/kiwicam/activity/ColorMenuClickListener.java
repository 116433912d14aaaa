/*
 * Forwards any click to the owning dialog fragment's onColorClick, which dismisses the dialog and
 * opens the colour menu.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class ColorMenuClickListener implements View.OnClickListener
{
    final TextEditDialogFragment owner;

    ColorMenuClickListener(TextEditDialogFragment fragment)
    {
        owner = fragment;
    }
    @Override
    public void onClick(View v) {
        owner.onColorClick(v);
    }
}
