/*
 * Shows a short toast with the save-failure message string. The activity and string come from the
 * save task's fragment and are looked up only when run() is called.
 */
package com.obrara.kiwicam.activity;

import android.widget.Toast;

import com.obrara.kiwicam.R;
import com.obrara.kiwicam.view.ToastHelper;

class SaveFailToastRunnable implements Runnable
{
    final EditFragment.SaveImageTask owner;

    SaveFailToastRunnable(EditFragment.SaveImageTask task)
    {
        owner = task;
    }
    @Override
    public void run()
    {
        ToastHelper.show(owner.fragment.getActivity(), owner.fragment.getString(R.string.save_fail_msg), Toast.LENGTH_SHORT);
    }
}
