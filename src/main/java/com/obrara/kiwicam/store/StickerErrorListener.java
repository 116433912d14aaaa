/*
 * Handles a failed sticker-list request. It shows the Volley error, hides progress and resets the
 * controller's requestedCount to -1, so the next idle at the list end can request the same page
 * again.
 */
package com.obrara.kiwicam.store;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class StickerErrorListener implements Response.ErrorListener {

    final StickerListController controller;

    StickerErrorListener(final StickerListController controller) {
        this.controller = controller;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d("Volley", "onErrorResponse()");
        controller.callback.showError(error);
        controller.callback.hideProgress();
        controller.requestedCount = -1;
    }
}
