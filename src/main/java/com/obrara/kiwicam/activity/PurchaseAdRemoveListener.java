/*
 * Confirm button of SettingFragment's ad-removal dialog: it hides the dialog, then asks
 * BillingMainActivity to buy the ad-removal item.
 */
package com.obrara.kiwicam.activity;

import android.content.Intent;
import android.view.View;

import com.obrara.kiwicam.BillingMainActivity;

class PurchaseAdRemoveListener implements View.OnClickListener {
    final SettingFragment settingFragment;

    PurchaseAdRemoveListener(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    @Override
    public void onClick(View v) {
        settingFragment.commonDialogLayout.setVisibility(View.GONE);
        
        Intent intent = new Intent(settingFragment.getActivity(), BillingMainActivity.class);
        intent.putExtra("req_type", "REQ_PURCHASE_ITEM");
        intent.putExtra("item_id", "ad_remove_all_ads");
        // This literal equals SettingFragment.ON_BILLING_MAIN_RESULT, so the reply lands in that
        // fragment's REQ_PURCHASE_ITEM result branch.
        settingFragment.startActivityForResult(intent, 272198);
    }
}
