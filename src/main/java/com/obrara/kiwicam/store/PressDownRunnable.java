/*
 * Runs 300 ms after a touch-down in StoreImageListener. It dims the view to 0.7 alpha, which
 * ACTION_UP reads as a held press, and clears the listener's pressed flag.
 */
package com.obrara.kiwicam.store;

import android.view.View;

class PressDownRunnable implements Runnable {
     final View pressedView;
     final com.obrara.kiwicam.store.StoreListAdapter.StoreImageListener listener;

     PressDownRunnable(com.obrara.kiwicam.store.StoreListAdapter.StoreImageListener listener, View pressedView) {
         this.listener =listener;
         this.pressedView = pressedView;
     }
     
     @Override
     public void run() {
         pressedView.setAlpha(0.7f);
         listener.pressed = false;
     }
}
