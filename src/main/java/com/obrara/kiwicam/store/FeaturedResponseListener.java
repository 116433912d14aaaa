/*
 * Parses a featured-list JSON reply into StoreItem objects and appends them to the
 * StoreListAdapter of the list view, which then refreshes. Progress is hidden at the end of every
 * call, whether the reply was empty, parsed or rejected by a JSONException. requestedCount is left
 * as set, so a reply with no entries leaves the row count unchanged. The next idle stop at the end
 * then does not repeat the same request.
 */
package com.obrara.kiwicam.store;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FeaturedResponseListener implements com.android.volley.Response.Listener<String> {
	final FeaturedStoreListListener owner;
    FeaturedResponseListener(FeaturedStoreListListener owner) {
        this.owner = owner;
    }

            @Override
            public void onResponse(String response) {
            	
            	if(!TextUtils.isEmpty(response)) {
	        		try {
						JSONObject jsonObj = new JSONObject(response);
						// getInt and getString throw JSONException when code or message is absent,
						// and the catch below then skips the whole list.
						Log.d("Volley","response code("+jsonObj.getInt("code")+")"+
									   "message("+jsonObj.getString("message")+")");
						if(jsonObj.has("result_list")) {
							JSONArray json = jsonObj.getJSONArray("result_list");	      	            
	  	            		if(null != json) {
	  	            			int c = json.length();
	  	            			if(c > 0) {
	  	            				String pkg_nm;
	  	            				String pkg_id;
	  	            				String pkg_gb;
	  	            				String store_img_url;
	  	            				String pkg_price;
	  	            				boolean new_fl;
	  	            				
	  	            				List<StoreItem> item = new ArrayList<StoreItem>();
	  	            				item.clear();
	  	            				
	  	            				// Missing string fields become empty strings rather than
	  	            				// failing the entry. An element that is not an object throws
	  	            				// and drops the whole batch, since items are added only after
	  	            				// the loop.
	  	            				for(int i = 0; i < c; ++i) {
	  	            					pkg_nm = "";
	  	            					if(json.getJSONObject(i).has("pkg_nm")) {
	  	            						pkg_nm = json.getJSONObject(i).getString("pkg_nm");
	  	            					}
	  	            					
	  	            					pkg_id = "";
	  	            					if(json.getJSONObject(i).has("pkg_id")) {
	  	            						pkg_id = json.getJSONObject(i).getString("pkg_id");
	  	            					}
	  	            					
	  	            					pkg_gb = "";
	  	            					if(json.getJSONObject(i).has("pkg_gb")) {
	  	            						pkg_gb = json.getJSONObject(i).getString("pkg_gb");
	  	            					}
	  	            					
	  	            					store_img_url = "";
	  	            					if(json.getJSONObject(i).has("store_img_url")) {
	  	            						store_img_url = json.getJSONObject(i).getString("store_img_url");
	  	            					}
	  	            					
	  	            					pkg_price = "";
	  	            					if(json.getJSONObject(i).has("pkg_price")){
	  	            						pkg_price = json.getJSONObject(i).getString("pkg_price");
	  	            					}
	  	            					
	  	            					int k = 0;
	  	            					if(json.getJSONObject(i).has("new_fl")){
	  	            						k = json.getJSONObject(i).getInt("new_fl");
	  	            					}
	  	            					// Any nonzero new_fl marks the item new, so 1 or 2 give
	  	            					// true; an absent key or 0 gives false.
	  	            					if(k == 0) {
	  	            						new_fl = false;
	  	            					} else {
	  	            						new_fl = true;
	  	            					}
	  	            					
	  	            					item.add(new StoreItem(pkg_id,pkg_gb,pkg_nm,store_img_url,pkg_price,new_fl));
	  	            				}
	  	            				// addItems appends and notifies the adapter, which raises the
	  	            				// count the next request sends as start_index.
	  	            				if(item.size() > 0) {
	  	            					((StoreListAdapter)owner.listView.getAdapter()).addItems(item);
	  	            				}
	  	            			}
	  	            		}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
            	}
            	
            	owner.host.hideProgress();
            }
        };
