/*
 * Handles a failed featured-list request. It reports the error, hides progress through the host,
 * then resets requestedCount to -1 so the next idle stop at the list end can request again.
 */
package com.obrara.kiwicam.store;

import android.util.Log;

class FeaturedErrorListener implements com.android.volley.Response.ErrorListener {
final FeaturedStoreListListener owner;
FeaturedErrorListener(FeaturedStoreListListener owner) {
    this.owner = owner;
}

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                Log.d("Volley","onErrorResponse");
            	owner.host.showError(error);
            	owner.host.hideProgress();
            	owner.requestedCount = -1;
            }
        };
