/*
 * Handler whose messages, whatever their content, make the style fragment open the package picker;
 * CollageStyleFragment posts one, delayed, from onResume.
 */
package com.obrara.kiwicam.activity;

import android.os.Handler;
import android.os.Message;

class CollageLoadHandler extends Handler {
    CollageLoadHandler(CollageStyleFragment collageStyleFragment) {
        this.fragment = collageStyleFragment;
    }

    final CollageStyleFragment fragment;

    public void handleMessage(Message msg) {
        this.fragment.openPackagePicker();
    }
}
