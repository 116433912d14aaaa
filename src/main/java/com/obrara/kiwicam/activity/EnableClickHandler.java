/*
 * Handler that makes EditFragment's resetImage and its four sub-menu buttons clickable again when
 * any message arrives on its looper.
 */
package com.obrara.kiwicam.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class EnableClickHandler extends Handler
{
    final EditFragment owner;

    EnableClickHandler(EditFragment fragment, Looper looper)
    {
        super(looper);
        owner = fragment;
    }
    @Override
    public void handleMessage(Message msg)
    {
        // A detached fragment has no activity, so its views are left untouched.
        if (owner.getActivity() == null)
            return;
        owner.resetImage.setClickable(true);
        owner.subMenu1Button.setClickable(true);
        owner.subMenu2Button.setClickable(true);
        owner.subMenu3Button.setClickable(true);
        owner.subMenu4Button.setClickable(true);
    }
}
