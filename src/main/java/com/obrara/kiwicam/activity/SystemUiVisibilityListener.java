/*
 * When the navigation bar reappears, drops any pending message 0 on fullScreenHandler and sends a
 * new one 3000 ms later, so repeated changes leave only one pending message.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    final CameraFragment activity;

    SystemUiVisibilityListener(CameraFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // The bar counts as visible whenever the HIDE_NAVIGATION flag is clear.
        boolean visible = ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0);

        if (visible) {
            activity.fullScreenHandler.removeMessages(0);
            activity.fullScreenHandler.sendEmptyMessageDelayed(0,
                    3000L);
        }
    }
    
}
