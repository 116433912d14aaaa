/*
 * A click listener whose onClick does nothing, so a view can take clicks without any effect.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class EmptyClickListener implements View.OnClickListener
{
    final EditFragment owner;

    EmptyClickListener(EditFragment fragment)
    {
        owner = fragment;
    }
    @Override
    public void onClick(View view)
    {
    }
}
