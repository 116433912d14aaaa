package com.inapp.billing.service;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.inapp.billing.service.util.BillingHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Stand-in for the Play Store's in-app billing service interface (IInAppBillingService, not served
 * here). The service it hands out answers unpaid: no item is owned (unless a test marked one with
 * BillingHelper.setPaidForTest); it lists the details of the app's products (setProducts).
 */
public interface InAppBillingService {
	/** The owned items of the given type, as the INAPP_* lists under RESPONSE_CODE 0. */
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	/** Details of the items listed under ITEM_ID_LIST, as JSON strings in DETAILS_LIST. */
	Bundle getItemDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	abstract class Stub implements InAppBillingService {
		private static File products;

		/**
		 * The Play Store's product list for this app, set by the device's host: a JSON file
		 * {"products":[{"productId", "type", "price", "title"}, ...]} (the SkuDetails fields).
		 */
		public static void setProducts(File file) {
			products = file;
		}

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
				public Bundle getItemDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
					ArrayList<String> details = new ArrayList<String>();
					ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
					try {
						JSONArray list = products == null ? new JSONArray()
								: new JSONObject(new String(Files.readAllBytes(products.toPath()), StandardCharsets.UTF_8)).getJSONArray("products");
						for (int i = 0; i < list.length(); i++) {
							if (skus.contains(list.getJSONObject(i).getString("productId"))) {
								details.add(list.getJSONObject(i).toString());
							}
						}
					} catch (IOException | JSONException e) {
						throw new RemoteException(e.toString());
					}
					Bundle result = new Bundle();
					result.putInt("RESPONSE_CODE", 0);
					result.putStringArrayList("DETAILS_LIST", details);
					return result;
				}
			};
		}
	}
}
