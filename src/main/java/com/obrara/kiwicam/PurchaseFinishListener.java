package com.obrara.kiwicam;

import android.app.Activity;
import android.util.Log;

import com.b.b.a.a.d;
import com.b.b.a.a.h;
import com.b.b.a.a.j;

class PurchaseFinishListener implements d.a {
  final BillingMainActivity activity;

  PurchaseFinishListener(BillingMainActivity activity) {
    this.activity = activity;
  }

  public void a(h hresult, j purchase) {
    if (hresult.d()) {
      Log.d(this.activity.tag, "Error purchasing: " + hresult);
      Log.d(this.activity.tag, "reponse: " + hresult.a());
      this.activity.getIntent().putExtra("req", "REQ_PURCHASE_ITEM");
      if(hresult.a() == 7) {
        this.activity.getIntent().putExtra("response", "owned");
      }
      this.activity.getIntent().putExtra("sku", "");
      this.activity.setResult(Activity.RESULT_OK, this.activity.getIntent());
      this.activity.finish();
    }
    else {
      String notice = "ok purchasing : " + purchase.b();
      this.activity.purchasedText.setText(notice);
      this.activity.getIntent().putExtra("req", "REQ_PURCHASE_ITEM");
      this.activity.getIntent().putExtra("response", "success");
      this.activity.getIntent().putExtra("sku", purchase.b());
      this.activity.setResult(Activity.RESULT_OK, this.activity.getIntent());
      this.activity.finish();
    }
  }

}
