/*
 * Keeps the CameraFragment's overlay controls and the hosting MainActivity's settings and ad state
 * in step with the navigation drawer. While the drawer slides, any offset above zero is reported
 * as open, and the offset is passed on as the settings alpha. On open it hides the setting panels
 * and the category views, first tagging categoryText and indicatorView "visible" if they were
 * showing. On close it shows the panels again and restores only those two views whose tag is
 * "visible". The fade animation listeners also write these tags, so the tags are the shared state
 * that carries visibility across the open and close pair.
 */
package com.obrara.kiwicam.activity;

import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;

class CameraDrawerListener implements DrawerLayout.DrawerListener {
    final CameraFragment activity;

    CameraDrawerListener(CameraFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onDrawerStateChanged(int i) {

    }

    @Override
    public void onDrawerSlide(View view, float v) {
        // getActivity() is null when the fragment is detached, and then the whole update is
        // skipped.
        if (activity.getActivity() != null) {
            // An offset of 0.3 reports true; only a fully closed drawer at 0.0 reports false.
            if (v > 0) {
                ((MainActivity) activity.getActivity())
                        .updateSettingAndAd(true);
            } else {
                ((MainActivity) activity.getActivity())
                        .updateSettingAndAd(false);
            }

            if (activity.getActivity() != null
                    && activity.getActivity() instanceof MainActivity) {
                ((MainActivity) activity.getActivity()).setSettingAlpha(v);
            }
        }
    }

    @Override
    public void onDrawerOpened(View view) {
        activity.mainSettingLayout.setVisibility(View.GONE);
        activity.exposureLayout.setVisibility(View.GONE);

        activity.flashLayout.setVisibility(View.GONE);
        activity.timerLayout.setVisibility(View.GONE);
        activity.cameraSettingLayout.setVisibility(View.GONE);

        activity.categoryContainer.setVisibility(View.INVISIBLE);
        // The current visibility is saved in the tag before hiding so onDrawerClosed can restore
        // it; a view that is already hidden keeps whatever tag it had before.
        if (activity.categoryText.getVisibility() == View.VISIBLE)
            activity.categoryText.setTag("visible");
        if (activity.indicatorView.getVisibility() == View.VISIBLE)
            activity.indicatorView.setTag("visible");
        activity.categoryText.setVisibility(View.INVISIBLE);
        activity.indicatorView.setVisibility(View.INVISIBLE);

        if (activity.getActivity() != null
                && activity.getActivity() instanceof MainActivity) {
            ((MainActivity) activity.getActivity()).updateSettingAndAd(true);
        }
    }

    @Override
    public void onDrawerClosed(View view) {
        activity.mainSettingLayout.setVisibility(View.VISIBLE);
        activity.exposureLayout.setVisibility(View.VISIBLE);
        activity.categoryContainer.setVisibility(View.VISIBLE);

        // Hide first; visibility is restored below from the saved tags
        activity.categoryText.setVisibility(View.INVISIBLE);
        activity.indicatorView.setVisibility(View.INVISIBLE);

        // Only the exact string "visible" restores the view; a null, non-string, empty or
        // "invisible" tag leaves it INVISIBLE.
        if (activity.categoryText != null) {
            final Object object = activity.categoryText.getTag();
            if (object != null && object instanceof String) {
                String tagText = (String) object;
                if (!TextUtils.isEmpty(tagText)
                        && tagText.compareTo("visible") == 0)
                    activity.categoryText.setVisibility(View.VISIBLE);
            }
        }

        if (activity.indicatorView != null) {
            final Object object = activity.indicatorView.getTag();
            if (object != null && object instanceof String) {
                String tagText = (String) object;
                if (!TextUtils.isEmpty(tagText)
                        && tagText.compareTo("visible") == 0)
                    activity.indicatorView.setVisibility(View.VISIBLE);
            }
        }

        if (activity.getActivity() != null
                && activity.getActivity() instanceof MainActivity) {
            ((MainActivity) activity.getActivity()).updateSettingAndAd(false);
        }
    }
    
}
