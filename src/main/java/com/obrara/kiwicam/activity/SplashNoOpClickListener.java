/*
 * Click listener that does nothing, so a view using it takes taps without acting on them.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class SplashNoOpClickListener implements View.OnClickListener {
    final SplashActivity splashActivity;

    SplashNoOpClickListener(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public void onClick(View v) { }
}
