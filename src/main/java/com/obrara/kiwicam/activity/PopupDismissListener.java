/*
 * Listener for the camera fragment's info popup. The checkbox state is stored in confirmed. The
 * button hides the popup and, if the box was checked at that moment, disables the sound guide in
 * AppSettings.
 */
package com.obrara.kiwicam.activity;

import android.view.View;
import android.widget.CompoundButton;

import com.obrara.kiwicam.AppSettings;
import com.obrara.kiwicam.view.PopupView;

class PopupDismissListener implements PopupView.PopupListener {

    boolean confirmed;

    final CameraFragment cameraFragment;

    PopupDismissListener(CameraFragment parent) {
        cameraFragment = parent;
        // Starts unchecked, so a button press only hides the popup unless the checkbox was ticked
        // first.
        confirmed = false;
    }

    @Override
    public void onButtonClick(View v) {
        cameraFragment.infoPopupView.setVisibility(View.GONE);
        if (confirmed) {
            AppSettings.getInstance(cameraFragment.getActivity()).disableSoundGuide();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        confirmed = isChecked;
    }
}
