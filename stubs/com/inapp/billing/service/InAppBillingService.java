package com.inapp.billing.service;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.inapp.billing.service.util.BillingHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stand-in for the Play Store's in-app billing service interface (IInAppBillingService, not served
 * here). The service it hands out answers unpaid: no item is owned (unless a test marked one with
 * BillingHelper.setPaidForTest), and it knows no item details.
 */
public interface InAppBillingService {
	/** The owned items of the given type, as the INAPP_* lists under RESPONSE_CODE 0. */
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	/** Details of the items listed under ITEM_ID_LIST, as JSON strings in DETAILS_LIST. */
	Bundle getItemDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	abstract class Stub implements InAppBillingService {
		/** The Play Store is not here to bind: any binder, even none, gets the stand-in service. */
		public static InAppBillingService asInterface(IBinder binder) {
			return new Stub() {
				@Override
				public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
					ArrayList<String> skus = new ArrayList<String>();
					ArrayList<String> data = new ArrayList<String>();
					ArrayList<String> signatures = new ArrayList<String>();
					for (String sku : BillingHelper.getPaidForTest()) {
						JSONObject purchase = new JSONObject();
						try {
							purchase.put("packageName", packageName);
							purchase.put("productId", sku);
							purchase.put("purchaseTime", 0L);
							purchase.put("purchaseState", 0);
						} catch (JSONException e) {
							throw new IllegalStateException(e);
						}
						skus.add(sku);
						data.add(purchase.toString());
						// Unsigned: the stand-in makes no key.
						signatures.add("");
					}
					Bundle result = new Bundle();
					result.putInt("RESPONSE_CODE", 0);
					result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
					result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
					result.putStringArrayList("INAPP_DATA_SIGNATURE", signatures);
					return result;
				}

				@Override
				public Bundle getItemDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
					Bundle result = new Bundle();
					result.putInt("RESPONSE_CODE", 0);
					result.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
					return result;
				}
			};
		}
	}
}
