package com.obrara.kiwicam;

import com.b.b.a.a.d;
import com.b.b.a.a.h;
import com.b.b.a.a.i;

class OwnedItemsQueryListener implements d.c {
  final BillingMainActivity activity;

  OwnedItemsQueryListener(BillingMainActivity activity) {
    this.activity = activity;
  }

  public void a(h result, i inventory) {
    if (result.d()) {
    }
    else {
      for(int prePos = 0; prePos < this.activity.ownedItems.size(); prePos++) {
        if(inventory.a((String)this.activity.ownedItems.get(prePos)) == true) {
          this.activity.priceItems.add((String)this.activity.ownedItems.get(prePos));
        }
      }
      String skuList = "";
      if(this.activity.priceItems.size() <= 0) {
        skuList = "there are no purchased items";
      }
      else {
        for(int innerPos = 0; innerPos < this.activity.priceItems.size(); innerPos++) {
          skuList = skuList + this.activity.priceItems.get(innerPos) + " ";
        }
      }
      
      this.activity.purchasedText.setText(skuList);
    }
  }
}
