/*
 * Fires on the Timer's background thread and hands its work to the view's UI thread through post.
 */
package com.obrara.imageframework.view;

import java.util.TimerTask;

class ResetTask extends TimerTask {
     final ZoomAndCropImageView view;

     ResetTask(ZoomAndCropImageView view) {
         this.view = view;
     }

     @Override
     public void run() {
         view.post(new ResetRunnable(this));
     }
}
