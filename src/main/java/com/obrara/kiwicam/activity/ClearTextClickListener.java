/*
 * Forwards any click to the owning dialog fragment's onClearClick, which sets the input field to
 * empty text.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class ClearTextClickListener implements View.OnClickListener
{
    final TextEditDialogFragment owner;

    ClearTextClickListener(TextEditDialogFragment fragment)
    {
        owner = fragment;
    }
    @Override
    public void onClick(View v) {
        owner.onClearClick(v);
    }
}
