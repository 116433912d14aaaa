/*
 * Forwards a download button click to the adapter's listener with the row position stored in the
 * button's tag.
 */
package com.obrara.kiwicam.adapter;

import android.view.View;

class PurchaseButtonClickListener implements View.OnClickListener {

    final PurchaseAdapter adapter;

    PurchaseButtonClickListener(PurchaseAdapter aAdapter) {
        this.adapter = aAdapter;
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped when no listener was supplied.
        if (adapter.downloadListener != null) {
            adapter.downloadListener.onDownloadClick((Integer) v.getTag());
        }
    }
}
