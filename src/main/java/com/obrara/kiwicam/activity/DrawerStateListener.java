/*
 * Keeps the MainActivity's settings and ad state in step with the drawer that CollageStyleFragment
 * attaches this listener to in onResume. Opening the drawer, or any slide offset above 0, passes
 * true to updateSettingAndAd; closing it, or an offset of exactly 0, passes false. Each slide also
 * passes its offset to setSettingAlpha, and state changes are only logged.
 */
package com.obrara.kiwicam.activity;

import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;

class DrawerStateListener implements DrawerLayout.DrawerListener {
    DrawerStateListener(CollageStyleFragment collageStyleFragment) {
        this.fragment = collageStyleFragment;
    }

    final CollageStyleFragment fragment;

    public void onDrawerStateChanged(int arg0) {
        Log.i("Drawyer", "onDrawerStateChanged arg0(" + arg0 + ")");
    }

    public void onDrawerSlide(View arg0, float offset) {
        if (this.fragment.getActivity() != null) {
            if (offset > 0.0f) {
                ((MainActivity) this.fragment.getActivity()).updateSettingAndAd(true);
            } else {
                ((MainActivity) this.fragment.getActivity()).updateSettingAndAd(false);
            }

            // setSettingAlpha gets the raw slide offset, which runs from 0 with the drawer closed
            // to 1 with it fully open.
            if (this.fragment.getActivity() != null && this.fragment.getActivity() instanceof MainActivity) {
                ((MainActivity) this.fragment.getActivity()).setSettingAlpha(offset);
            }
        }
    }

    public void onDrawerOpened(View arg0) {
        if (this.fragment.getActivity() != null && this.fragment.getActivity() instanceof MainActivity) {
            ((MainActivity) this.fragment.getActivity()).updateSettingAndAd(true);
        }
    }

    public void onDrawerClosed(View arg0) {
        if (this.fragment.getActivity() != null && this.fragment.getActivity() instanceof MainActivity) {
            ((MainActivity) this.fragment.getActivity()).updateSettingAndAd(false);
        }
    }
}
