/*
 * Fills the filter detail screen from the server's JSON reply. It reads the first entry of
 * result_list, sets the title, description, sale text and price, stores the id, contents URL and
 * contents info as view tags, and starts the detail image load. Progress is hidden once the reply
 * is handled, whatever it held.
 */
package com.obrara.kiwicam.activity;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FilterDetailResponseListener implements com.android.volley.Response.Listener<String>{
	final StoreFilterDetailActivity.StoreFilterDetailFragment fragment;

	FilterDetailResponseListener(StoreFilterDetailActivity.StoreFilterDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResponse(String response) {
		
		if(!TextUtils.isEmpty(response)){
			try {
				JSONObject jsonObject = new JSONObject(response);
				
				// getInt and getString throw when code or message is absent, so such a reply skips
				// the whole fill and drops to the catch.
				Log.d("Volley", "response code("+jsonObject.getInt("code") + ")message("+jsonObject.getString("message")+")" );
				
				if(jsonObject.has("result_list")){
					JSONArray jsonArray = jsonObject.getJSONArray("result_list");
					
					// An empty result_list leaves the screen as it was.
					if(jsonArray != null && jsonArray.length() > 0){
						String packageName = "";
						String description1 = "";
						String packageId = "";
						String contentsUrl = "";
						String contentsInfo = "";
						String detailUrl = "";
						String price = "";
						String saleFl = "";
						
						// Only the first entry is read; each missing key falls back to an empty
						// string, or to 0 for new_fl.
						description1 = jsonArray.getJSONObject(0).has("pkg_desc") ? jsonArray.getJSONObject(0).getString("pkg_desc") : "";
						packageId = jsonArray.getJSONObject(0).has("pkg_id") ? jsonArray.getJSONObject(0).getString("pkg_id") : "";
						packageName = jsonArray.getJSONObject(0).has("pkg_nm") ? jsonArray.getJSONObject(0).getString("pkg_nm") : "";
						contentsUrl = jsonArray.getJSONObject(0).has("contents_url") ? jsonArray.getJSONObject(0).getString("contents_url") : "";
						
						contentsInfo = jsonArray.getJSONObject(0).has("contents_info") ? jsonArray.getJSONObject(0).getString("contents_info") : "";
						detailUrl = jsonArray.getJSONObject(0).has("detail_img_url") ? jsonArray.getJSONObject(0).getString("detail_img_url") : "";
						price = jsonArray.getJSONObject(0).has("pkg_price") ? jsonArray.getJSONObject(0).getString("pkg_price") : "";
						saleFl = jsonArray.getJSONObject(0).has("sale_fl") ? jsonArray.getJSONObject(0).getString("sale_fl") : "";
						int isNew = jsonArray.getJSONObject(0).has("new_fl") ? jsonArray.getJSONObject(0).getInt("new_fl") : 0;
						
						fragment.titleText.setText(packageName);
						fragment.descText1.setText(description1);
						// The second description line shows the sale_fl value.
						fragment.descText2.setText(saleFl);
						fragment.priceText.setText(price);
						// Tags carry values for later use: the package id on priceLayout, the
						// contents URL on priceText and the contents info on titleText.
						fragment.priceLayout.setTag(packageId);
						fragment.priceText.setTag(contentsUrl);
						fragment.titleText.setTag(contentsInfo);
						
						fragment.imageLoader.displayImage( detailUrl, fragment.centerImage, fragment.displayOptions, null);
					}
				}
				
			} catch (JSONException e) {
				// A parse failure leaves every view unchanged.
				e.printStackTrace();
			}
		}
		
		// Reached after an empty reply, a parse failure or a full fill alike, so the spinner does
		// not stay up after any of them.
		fragment.hideProgress();
	}
}
