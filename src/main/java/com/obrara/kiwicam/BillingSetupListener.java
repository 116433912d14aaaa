/*
 * Reacts to the billing helper's setup result by reading and writing the fields of a
 * BillingMainActivity directly. On success it resets the owned-SKU list to three SKUs, clears
 * prices, binds the in-app billing service and posts the pending request type and item id to the
 * activity's handler after 500 ms. On failure it returns the error message in the result intent
 * and finishes.
 */
package com.obrara.kiwicam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.inapp.billing.service.util.BillingHelper;
import com.inapp.billing.service.util.BillingResult;

class BillingSetupListener implements BillingHelper.OnSetupFinishedListener {
    final BillingMainActivity activity;

    BillingSetupListener(BillingMainActivity billingActivity) {
        activity = billingActivity;
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        if( result.isSuccess() ) {
            activity.ownedItems.clear();
            activity.ownedItems.add(activity.frSku);
            activity.ownedItems.add(activity.nsSku02);
            activity.ownedItems.add(activity.nsSku01);

            activity.priceItems.clear();

            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            // An explicit package is needed because bindService rejects implicit service intents
            // from Android 5.0 on.
            intent.setPackage("com.android.vending");
            activity.bindService(intent, activity.serviceConnection, Context.BIND_AUTO_CREATE);

            Message msg = activity.handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("message", activity.requestType);
            if( !TextUtils.isEmpty(activity.requestedItemId) ) {
                bundle.putString("iap_id", activity.requestedItemId);
            }
            msg.setData(bundle);
            activity.handler.sendMessageDelayed(msg, 500);
        } else {
            Log.d(activity.tag, "Problem setting up In-app Billing: " + result);
            activity.getIntent().putExtra("message", result.getMessage());
            // Failure is still reported as RESULT_OK, with the error text carried in the message
            // extra.
            activity.setResult(Activity.RESULT_OK, activity.getIntent());
            activity.finish();
        }
    }
}
