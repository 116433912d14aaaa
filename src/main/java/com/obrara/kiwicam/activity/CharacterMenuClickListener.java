/*
 * Forwards any click to the owning dialog fragment's onCharacterClick, which dismisses the dialog
 * and opens the character menu.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class CharacterMenuClickListener implements View.OnClickListener
{
    final TextEditDialogFragment owner;

    CharacterMenuClickListener(TextEditDialogFragment fragment)
    {
        owner = fragment;
    }
    @Override
    public void onClick(View v) {
        owner.onCharacterClick(v);
    }
}
