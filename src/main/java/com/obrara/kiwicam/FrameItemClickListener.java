/*
 * Click handler for the frame pack list. The last entry opens the store on its frame tab. Any
 * other entry selects that pack, loads its frames, selects and clicks the first frame, and resets
 * the overlay intensity.
 */
package com.obrara.kiwicam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

class FrameItemClickListener implements AdapterView.OnItemClickListener {
    final FrameSelectActivity.FrameFragment fragment;
    FrameItemClickListener(FrameSelectActivity.FrameFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        // Positions at or past count - 1 are treated as the store entry; with 6 entries listed,
        // position 5 opens the store.
        if (position >= fragment.packAdapter.getCount() - 1) {
            // start store intent
            Bundle startParam = new Bundle();
            startParam.putString("GO_TO_DIRECT_TAB", "GO_TO_DIRECT_TAB_FRAME");
            Intent intent = new Intent(fragment.getActivity(), StoreMainActivity.class);
            intent.putExtras(startParam);
            // Request code 444 identifies this launch when the store's result comes back to the
            // fragment.
            fragment.startActivityForResult(intent, 444);
        } else {
            fragment.packAdapter.setSelectedPosition(position);
            fragment.frameAdapter.setPackId(fragment.packAdapter.getSelectedPath());
            fragment.framePosition = 0;
            fragment.selectFrame(fragment.framePosition);
            fragment.frameGrid.setSelection(0);
            fragment.frameGrid.performItemClick(fragment.frameGrid, 0, -1L);
            // lastPackIndex records the pack chosen last, so a change of pack can be detected on
            // the next click.
            if( fragment.lastPackIndex != position ) {
                fragment.intensity = fragment.defaultIntensity;
            }
            fragment.lastPackIndex = position;
            fragment.intensitySeek.setProgress(fragment.intensity);
            fragment.intensity = fragment.defaultIntensity;
            fragment.intensitySeek.setProgress(fragment.intensity);
        }
    }
}
