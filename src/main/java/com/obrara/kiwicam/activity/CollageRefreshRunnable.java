/*
 * Runnable that calls onSaveFinished on the edit fragment owned by the save task it was built
 * with.
 */
package com.obrara.kiwicam.activity;

class CollageRefreshRunnable implements Runnable {
    CollageRefreshRunnable(CollageEditActivity.EditFragment.SaveTask saveTask) {
        this.owner = saveTask;
    }

    final CollageEditActivity.EditFragment.SaveTask owner;

    public void run() {
        this.owner.editFragment.onSaveFinished();
    }
}
