/*
 * Timer task that clears the grid adapter's reloading flag once its delay runs out.
 */
package com.obrara.kiwicam.gallery;

import java.util.TimerTask;

class GridResetTask extends TimerTask {

    final GalleryGridAdapter owner;

    GridResetTask(GalleryGridAdapter original) {
        this.owner = original;
    }

    @Override
    public void run() {
        owner.reloading = false;
    }

}
