/*
 * Host actions that the store list code calls: opening package screens with a Bundle of arguments,
 * and showing progress or a request error.
 */
package com.obrara.kiwicam.store;

import android.os.Bundle;

import com.android.volley.VolleyError;

public interface StoreCallback {
    void openDetail(final Bundle bundle);

    void openDownload(final Bundle bundle);

    void openPreview(final Bundle bundle);

    void openPackage(final Bundle bundle);

    void showProgress();

    void hideProgress();

    void showError(VolleyError error);
}
