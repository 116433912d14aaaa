/*
 * Handles a failed owned-items request for the purchase list fragment. It logs the failure, closes
 * the fragment's progress dialog, and then shows the fragment's common dialog with the
 * server-problem text and a confirm button.
 */
package com.obrara.kiwicam.activity;

import android.util.Log;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.obrara.kiwicam.R;

class OwnedItemsErrorListener implements ErrorListener {
	final PurcharseListActivity.PurchaseListFragment owner;
	
	OwnedItemsErrorListener(PurcharseListActivity.PurchaseListFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onErrorResponse(VolleyError error)
	{
		Log.d("Volley", "onErrorResponse");
		owner.dismissProgressDialog();
		
		String strMessage1 = owner.getResources().getString(R.string.kiwi_server_problem);
		String strConfirm = owner.getResources().getString(R.string.text_confirm);
		
		owner.showCommonDialog(strMessage1, strConfirm);
	}
}
