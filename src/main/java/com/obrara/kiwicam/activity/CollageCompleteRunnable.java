/*
 * Runs after a collage save: clears the save task's collage view tag, then shows the
 * collage-complete string as a toast with duration flag 0 from the edit fragment's activity.
 */
package com.obrara.kiwicam.activity;

import com.obrara.kiwicam.R;
import com.obrara.kiwicam.view.ToastHelper;

class CollageCompleteRunnable implements Runnable {
    CollageCompleteRunnable(CollageEditActivity.EditFragment.SaveTask saveTask) {
        this.owner = saveTask;
    }

    final CollageEditActivity.EditFragment.SaveTask owner;

    public void run() {
        this.owner.editFragment.collageView.setTag("");
        ToastHelper.showToast(this.owner.editFragment.getActivity(), this.owner.editFragment.getString(R.string.collage_complete_msg), 0);
    }
}
