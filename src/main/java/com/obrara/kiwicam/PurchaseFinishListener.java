/*
 * Ends the purchase flow by answering the billing activity's caller. Both outcomes put
 * "REQ_PURCHASE_ITEM" in "req", set RESULT_OK on the activity's launching intent and finish the
 * activity. Success adds "response" as "success" plus the bought sku; failure adds an empty sku.
 */
package com.obrara.kiwicam;

import android.app.Activity;
import android.util.Log;

import com.inapp.billing.service.util.BillingHelper;
import com.inapp.billing.service.util.BillingResult;
import com.inapp.billing.service.util.Purchase;

class PurchaseFinishListener implements BillingHelper.OnPurchaseFinishedListener {
  final BillingMainActivity activity;

  PurchaseFinishListener(BillingMainActivity activity) {
    this.activity = activity;
  }

  public void onPurchaseFinished(BillingResult hresult, Purchase purchase) {
    if (hresult.isFailure()) {
      Log.d(this.activity.tag, "Error purchasing: " + hresult);
      Log.d(this.activity.tag, "reponse: " + hresult.getResponse());
      this.activity.getIntent().putExtra("req", "REQ_PURCHASE_ITEM");
      // Response code 7 is the only failure that adds a "response" extra ("owned"); any other
      // failure shows up only as the empty sku.
      if(hresult.getResponse() == 7) {
        this.activity.getIntent().putExtra("response", "owned");
      }
      this.activity.getIntent().putExtra("sku", "");
      this.activity.setResult(Activity.RESULT_OK, this.activity.getIntent());
      this.activity.finish();
    }
    else {
      String notice = "ok purchasing : " + purchase.getSku();
      this.activity.purchasedText.setText(notice);
      this.activity.getIntent().putExtra("req", "REQ_PURCHASE_ITEM");
      this.activity.getIntent().putExtra("response", "success");
      this.activity.getIntent().putExtra("sku", purchase.getSku());
      this.activity.setResult(Activity.RESULT_OK, this.activity.getIntent());
      this.activity.finish();
    }
  }

}
