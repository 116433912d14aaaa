/*
 * Parses a sticker-list JSON reply into StoreItem rows, adds them to the controller's
 * StoreListAdapter, then hides the progress indicator. An empty body skips parsing. A
 * JSONException is printed and drops the page, yet hideProgress still runs because it follows the
 * try. requestedCount is left alone here, so a reply that adds nothing blocks further paging at
 * that count until refresh or the count changes.
 */
package com.obrara.kiwicam.store;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StickerResponseListener implements Response.Listener<String> {

    final StickerListController controller;

    StickerResponseListener(final StickerListController controller) {
        this.controller = controller;
    }

    @Override
    public void onResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                final JSONObject object = new JSONObject(response);
                // code and message must both be present, or the reply is treated as malformed and
                // nothing is added. The code is only logged and does not decide whether items are
                // used.
                final int code = object.getInt("code");
                final String message = object.getString("message");
                Log.d("Volley", "response code(" + code + ")" + "message(" + message + ")");
                if (object.has("result_list")) {
                    JSONArray jarray = object.getJSONArray("result_list");
                    if (jarray != null) {
                        int nIndex = jarray.length();
                        if (nIndex > 0) {
                            String name = "";
                            String id = "";
                            String gb = "";
                            String imageUrl = "";
                            String price = "";
                            boolean isNew = false;
                            List<StoreItem> items = new ArrayList<StoreItem>();
                            items.clear();
                            // Missing fields default to an empty string: an entry
                            // {"pkg_id":"3","pkg_price":200} yields id "3", price "200" (getString
                            // converts the number) and empty name, gb and image URL.
                            for (int i = 0; i < nIndex; i++) {
                                name = "";
                                if (jarray.getJSONObject(i).has("pkg_nm")) {
                                    name = jarray.getJSONObject(i).getString("pkg_nm");
                                }
                                id = "";
                                if (jarray.getJSONObject(i).has("pkg_id")) {
                                    id = jarray.getJSONObject(i).getString("pkg_id");
                                }
                                gb = "";
                                if (jarray.getJSONObject(i).has("pkg_gb")) {
                                    gb = jarray.getJSONObject(i).getString("pkg_gb");
                                }
                                imageUrl = "";
                                if (jarray.getJSONObject(i).has("store_img_url")) {
                                    imageUrl = jarray.getJSONObject(i).getString("store_img_url");
                                }
                                price = "";
                                if (jarray.getJSONObject(i).has("pkg_price")) {
                                    price = jarray.getJSONObject(i).getString("pkg_price");
                                }
                                isNew = false;
                                // new_fl counts as new for any nonzero value. A non-numeric value
                                // throws, and every entry of this page is lost.
                                int newFlag = 0;
                                if (jarray.getJSONObject(i).has("new_fl")) {
                                    newFlag = jarray.getJSONObject(i).getInt("new_fl");
                                }
                                if (newFlag != 0) {
                                    isNew = true;
                                }
                                items.add(new StoreItem(id, gb, name, imageUrl, price, isNew));
                            }
                            // The page is handed over in one addItems call once every entry has
                            // parsed.
                            if (items.size() > 0) {
                                ((StoreListAdapter) controller.listView.getAdapter()).addItems(items);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached after success, an empty body or a parse failure.
        controller.callback.hideProgress();
    }
}
