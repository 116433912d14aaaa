/*
 * Shows a short toast with the collage-complete message string. The activity and string are looked
 * up through the save task's fragment only when run() is called.
 */
package com.obrara.kiwicam.activity;

import android.widget.Toast;

import com.obrara.kiwicam.R;
import com.obrara.kiwicam.view.ToastHelper;

class CollageCompleteToastRunnable implements Runnable
{
    final EditFragment.SaveImageTask owner;

    CollageCompleteToastRunnable(EditFragment.SaveImageTask task)
    {
        owner = task;
    }
    @Override
    public void run()
    {
        ToastHelper.show(owner.fragment.getActivity(), owner.fragment.getString(R.string.collage_complete_msg), Toast.LENGTH_SHORT);
    }
}
