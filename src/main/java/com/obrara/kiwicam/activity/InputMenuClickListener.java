/*
 * Forwards any click, with its view, to the owning dialog fragment's onInputClick.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class InputMenuClickListener implements View.OnClickListener
{
    final TextEditDialogFragment owner;

    InputMenuClickListener(TextEditDialogFragment fragment)
    {
        owner = fragment;
    }
    @Override
    public void onClick(View v) {
        owner.onInputClick(v);
    }
}
