/*
 * Runs on the view's UI thread after ResetTask fires. It drops the view's reset timer when
 * checkTimer reports false, then always calls finishReset.
 */
package com.obrara.imageframework.view;

class ResetRunnable implements Runnable {
     final ResetTask task;

     ResetRunnable(ResetTask task) {
         this.task = task;
     }

     @Override
     public void run() {
         if (!ZoomAndCropImageView.checkTimer(task.view, false) && task.view.resetTimer != null) {
             task.view.resetTimer.cancel();
             task.view.resetTimer = null;
         }
         task.view.finishReset();
     }
}
