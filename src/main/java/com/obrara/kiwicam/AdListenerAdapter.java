/*
 * Supplies an ad listener for the ads library in which every lifecycle callback has an empty body,
 * so loading, failing, opening, closing or leaving the app does nothing here.
 */
package com.obrara.kiwicam;

import android.content.Context;

public class AdListenerAdapter extends com.google.android.gms.ads.AdListener {
    private Context context;
    public AdListenerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdFailedToLoad(int error) {
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdLeftApplication() {
    }
}
