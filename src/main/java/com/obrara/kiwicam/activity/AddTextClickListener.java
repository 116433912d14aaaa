/*
 * Forwards any click, with its view, to the owning dialog fragment's onAddClick.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class AddTextClickListener implements View.OnClickListener
{
    final TextEditDialogFragment owner;

    AddTextClickListener(TextEditDialogFragment fragment)
    {
        owner = fragment;
    }
    @Override
    public void onClick(View v) {
        owner.onAddClick(v);
    }
}
