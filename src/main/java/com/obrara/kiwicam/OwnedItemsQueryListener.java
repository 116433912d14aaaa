/*
 * Turns an inventory query result into a text list of owned items. Each id in ownedItems that the
 * inventory holds a purchase for is appended to priceItems, and the ids are shown joined by
 * spaces. A failed query changes nothing.
 */
package com.obrara.kiwicam;

import com.inapp.billing.service.util.BillingHelper;
import com.inapp.billing.service.util.BillingResult;
import com.inapp.billing.service.util.Inventory;

class OwnedItemsQueryListener implements BillingHelper.QueryInventoryFinishedListener {
  final BillingMainActivity activity;

  OwnedItemsQueryListener(BillingMainActivity activity) {
    this.activity = activity;
  }

  public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
    if (result.isFailure()) {
    }
    else {
      for(int prePos = 0; prePos < this.activity.ownedItems.size(); prePos++) {
        if(inventory.hasPurchase((String)this.activity.ownedItems.get(prePos)) == true) {
          this.activity.priceItems.add((String)this.activity.ownedItems.get(prePos));
        }
      }
      String skuList = "";
      if(this.activity.priceItems.size() <= 0) {
        skuList = "there are no purchased items";
      }
      else {
        for(int innerPos = 0; innerPos < this.activity.priceItems.size(); innerPos++) {
          // Each id is followed by a space, so "a" and "b" give "a b ".
          skuList = skuList + this.activity.priceItems.get(innerPos) + " ";
        }
      }
      
      this.activity.purchasedText.setText(skuList);
    }
  }
}
