/*
 * Handler that redraws a frame fragment on any message, skipping the redraw once the fragment has
 * no attached activity.
 */
package com.obrara.kiwicam;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {
    final FrameSelectActivity.FrameFragment fragment;
    RefreshHandler( FrameSelectActivity.FrameFragment fragment ) {
        this.fragment = fragment;
    }
    @Override
    public void handleMessage(Message msg) {
        if (fragment.getActivity() != null) {
            fragment.refresh();
        }

    }
}
