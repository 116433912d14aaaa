/*
 * Handles a failed frame-list request for a StoreListListener: it shows the Volley error, hides
 * the progress indicator and resets the listener's requestedCount to -1.
 */
package com.obrara.kiwicam.store;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class FrameErrorListener implements Response.ErrorListener {

    final StoreListListener fragment;

    FrameErrorListener(final StoreListListener fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d("Volley", "onErrorResponse");
        fragment.host.showError(error);
        fragment.host.hideProgress();
        fragment.requestedCount = -1;
    }
}
