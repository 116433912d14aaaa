/*
 * Runs 100 ms after a quick tap in StoreImageListener. It restores full alpha, clears the pressed
 * flag, then performs the view's click, so a brief dim shows before the click fires.
 */
package com.obrara.kiwicam.store;

import android.view.View;

class PressUpRunnable implements Runnable {
      final View pressedView;
      final com.obrara.kiwicam.store.StoreListAdapter.StoreImageListener listener;

      PressUpRunnable(com.obrara.kiwicam.store.StoreListAdapter.StoreImageListener listener, View pressedView) {
          this.listener =listener;
          this.pressedView = pressedView;
      }
      
      @Override
      public void run() {
          pressedView.setAlpha(1.0f);
          listener.pressed = false;
          pressedView.performClick();
      }
}
