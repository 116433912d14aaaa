/*
 * Reports the end of a purchase flow to the caller of the billing activity. A failure returns an
 * empty sku, marked "owned" for response code 7. A success looks up the item details for the
 * bought sku, then returns "success" with the sku. Either way the result is RESULT_OK on the
 * activity's launching intent and the activity finishes, so the caller must read the "response"
 * and "sku" extras to tell the outcomes apart.
 */
package com.obrara.kiwicam;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.inapp.billing.service.util.BillingHelper;
import com.inapp.billing.service.util.BillingResult;
import com.inapp.billing.service.util.Purchase;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class PurchaseDetailsListener implements BillingHelper.OnPurchaseFinishedListener {
  final BillingMainActivity activity;

  PurchaseDetailsListener(BillingMainActivity activity) {
    this.activity = activity;
  }

  public void onPurchaseFinished(BillingResult hresult, Purchase purchase) {
    if (hresult.isFailure()) {
      Log.d(this.activity.tag,  "Error purchasing: " + hresult);
      Log.d(this.activity.tag,  "reponse: " + hresult.getResponse());
      this.activity.getIntent().putExtra("req", "REQ_PURCHASE_ITEM");
      // Only response 7 adds a "response" extra; other failures return just "req" and an empty
      // "sku".
      if(hresult.getResponse() == 7) {
        this.activity.getIntent().putExtra("response", "owned");
      }
      this.activity.getIntent().putExtra("sku", "");
      this.activity.setResult(Activity.RESULT_OK, this.activity.getIntent());
      this.activity.finish();
    }
    else {
      String notice = "ok purchasing : " + purchase.getSku();
      
      ArrayList<String> skuList = new ArrayList();
      
      String sku = purchase.getSku();
      skuList.add(sku);
      
      Bundle querySkus = new Bundle();
      querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
      
      Bundle skuDetails = new Bundle();
      
      Bundle skuDetailBundle;
      try {
        // The details request passes 3, the package name and the item type "inapp", with the
        // one-sku list under ITEM_ID_LIST. When RESPONSE_CODE is 0, DETAILS_LIST holds one JSON
        // string per item, each with productId and price. A RemoteException is logged and the
        // success result is still returned.
        skuDetailBundle = this.activity.billingService.getItemDetails(3, this.activity.getPackageName(), "inapp", querySkus);
        int response;
        if(skuDetailBundle != null) {
          response = skuDetailBundle.getInt("RESPONSE_CODE");
          if(response == 0) {
            ArrayList<String> details = skuDetailBundle.getStringArrayList("DETAILS_LIST");
          
            Iterator<String> detailIt = details.iterator();
            while(detailIt.hasNext()) {
              String strDetail = detailIt.next();
              
              JSONObject detailJson = null;
              try {
                detailJson = new JSONObject(strDetail);
                String retSku = detailJson.getString("productId");
                String itemPrice = detailJson.getString("price");
                
                if(retSku.equals(sku)) {
                }
               
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          }
        }
      } catch (RemoteException e1) {
        e1.printStackTrace();
      }
      
      this.activity.purchasedText.setText(notice);
      this.activity.getIntent().putExtra("req", "REQ_PURCHASE_ITEM");
      this.activity.getIntent().putExtra("response", "success");
      this.activity.getIntent().putExtra("sku", purchase.getSku());
      this.activity.setResult(Activity.RESULT_OK, this.activity.getIntent());
      this.activity.finish();
    }
  }
}
