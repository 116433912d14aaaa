/*
 * Supplies the form parameters of a Volley string request about the purchase list fragment's
 * packages. It sends a JSON array of their ids, the OS name and four package-version values read
 * from AppConfig.
 */
package com.obrara.kiwicam.activity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.StringRequest;
import com.obrara.kiwicam.AppConfig;

class OwnedItemsRequest extends StringRequest {
	final PurcharseListActivity.PurchaseListFragment owner;

	OwnedItemsRequest(PurcharseListActivity.PurchaseListFragment owner, int method, String url, Listener<String> listener, ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		this.owner = owner;
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> response = new HashMap<String, String>();
		
		JSONArray jsArr = new JSONArray();
		for ( int i=0; i<owner.packages.size(); i++) {
			jsArr.put(owner.packages.get(i).getId());
		}
		
		response.put("pkg_id", jsArr.toString());
		response.put("app_os", "android");
		
		// Each of the four version keys reads its own AppConfig field and sends it as it stands.
		response.put("pkg_ver_featured", AppConfig.filterVersion);
		response.put("pkg_ver_filter", AppConfig.templateVersion);
		response.put("pkg_ver_frame", AppConfig.stickerVersion);
		response.put("pkg_ver_sticker", AppConfig.frameVersion);
		
		return response;
	}

}
