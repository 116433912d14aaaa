/*
 * Relays a selection from the circular filter list to the CameraFragment. It stores the pack and
 * item indices, hides the pack selector and stops its animation, logs the pack, then applies the
 * filter.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

import com.obrara.kiwicam.Logger;
import com.obrara.kiwicam.view.CircleListView;

class CircleItemSelectAdapter implements CircleListView.SelectionListener {
    final CameraFragment activity;

    CircleItemSelectAdapter(CameraFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(int packIndex, int itemIndex) {
        activity.filterPackIndex = packIndex;
        activity.filterItemIndex = itemIndex;

        activity.categoryPkgSelector.setVisibility(View.INVISIBLE);
        activity.categoryPkgSelector.clearAnimation();
        Logger.log(CameraFragment.TAG,
                "selectedItem() :: onAnimationEnd() :: pkg index : "
                        + activity.filterPackIndex);

        // applyFilter receives the indices just stored on the fragment, with true as the third
        // argument.
        activity.applyFilter(activity.filterPackIndex,
                activity.filterItemIndex, true);
    }
    
}
