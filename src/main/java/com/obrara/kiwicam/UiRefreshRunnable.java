/*
 * Calls refresh on the fragment that owns the given callback, for use with runOnUiThread.
 */
package com.obrara.kiwicam;

class UiRefreshRunnable implements Runnable {
  final FilterImageCallback callback;

  UiRefreshRunnable(FilterImageCallback callback) {
    this.callback = callback;
  }

  public void run() {
    this.callback.owner.refresh();
  }
}
