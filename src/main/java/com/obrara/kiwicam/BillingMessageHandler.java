/*
 * Dispatches string-keyed requests sent to the billing activity. A purchase request starts the
 * purchase flow. The owned-list and price requests write their answer into the activity's own
 * launching intent, return it as RESULT_OK and finish the activity. Each request is read from the
 * "message" entry of the message data, and any other value is ignored.
 */
package com.obrara.kiwicam;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;

class BillingMessageHandler extends Handler {
  final BillingMainActivity activity;
  /**
   * Holds the first non-empty request this handler received; it is set once and later messages do
   * not change it.
   */
  String firstMessage = "";

  BillingMessageHandler(BillingMainActivity activity) {
    this.activity = activity;
  }

  public void handleMessage(Message msg) {
    String msgString = msg.getData().getString("message");
    if(!TextUtils.isEmpty(msgString)) {
      if(TextUtils.isEmpty(firstMessage)) {
        firstMessage = msgString;
      }
      if(msgString.compareTo("REQ_PURCHASE_ITEM") == 0) {
        String iap_id = msg.getData().getString("iap_id");
        // The flow starts only while the activity's handler field is set, using request code 10001
        // and an empty payload; its outcome arrives through purchaseFinishedListener.
        if(this.activity.handler != null) {
          this.activity.iabHelper.launchPurchaseFlow(this.activity, iap_id, 10001, this.activity.purchaseFinishedListener, "");
        }
      }
      else if(msgString.compareTo("REQ_OWNED_ITEM_LIST") == 0) {
        ArrayList<String> owned_ids = this.activity.listPurchases();
        this.activity.getIntent().putExtra("req", "REQ_OWNED_ITEM_LIST");
        this.activity.getIntent().putExtra("owned", owned_ids);
        
        this.activity.setResult(Activity.RESULT_OK, this.activity.getIntent());
        this.activity.finish();
      }
      else if(msgString.compareTo("REQ_PRICE_OF_ITEM") == 0) {
        String sku = msg.getData().getString("iap_id");
        ArrayList<String> price_list = this.activity.queryItemPrice(sku);
        
        this.activity.getIntent().putExtra("req", "REQ_PRICE_OF_ITEM");
        this.activity.getIntent().putExtra("result", price_list);
        
        this.activity.setResult(Activity.RESULT_OK, this.activity.getIntent());
        this.activity.finish();
      }
    }
  }

}
