/*
 * Keeps the activity's billingService field in step with the binding: it holds the interface
 * wrapped around the binder while connected and is null after disconnection, so code reading it
 * has to allow for null.
 */
package com.obrara.kiwicam;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class BillingServiceConnection implements ServiceConnection {
  final BillingMainActivity activity;

  BillingServiceConnection(BillingMainActivity activity) {
    this.activity = activity;
  }

  public void onServiceDisconnected(ComponentName name) {
    this.activity.billingService = null;
  }

  public void onServiceConnected(ComponentName name, IBinder service) {
    this.activity.billingService = com.inapp.billing.service.InAppBillingService.Stub.asInterface(service);
    
  }
}
