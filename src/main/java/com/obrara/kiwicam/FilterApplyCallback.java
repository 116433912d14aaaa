/*
 * Listener that reacts when a filter run ends. On failure it only asks the fragment to redraw. On
 * success it merges the filtered bitmap into the fragment's original bitmap and stores the result
 * in a shared bitmap holder. It then queues a UI-thread step that returns the filter title and
 * closes the screen.
 */
package com.obrara.kiwicam;

import android.graphics.Bitmap;

import com.obrara.imageframework.filter.FilterProcessor;
import com.obrara.kiwicam.activity.StoreDetailActivity;
import com.obrara.kiwicam.collage.BitmapHolder;

class FilterApplyCallback implements FilterProcessor.OnFilterListener {
    final FilterSelectActivity.FilterFragment    fragment;
    FilterApplyCallback( FilterSelectActivity.FilterFragment fragment ) {
        this.fragment = fragment;
    }
    @Override
    public void onFilteringFailed( int width, Object tag ) {
        fragment.refresh();
    }

    @Override
    public void onFilteringComplete( Bitmap bitmap, String filterName, int width, Object tag ) {
        // A result that arrives after the screen is gone or closing is dropped, because every
        // later step needs a live activity.
        if( fragment.getActivity() == null || fragment.getActivity().isFinishing() ) {
            return;
        }

        if( fragment.progressDialog != null ) {
            fragment.progressDialog.dismiss();
        }
        fragment.cropImageView.mergeOverlay( fragment.originalBitmap, bitmap );

        // The holder chosen depends on the hosting activity: the store detail screen writes to the
        // second instance, and any other screen writes to the main one.
        if( fragment.getActivity() instanceof StoreDetailActivity ) {
            BitmapHolder.getSecondInstance().setBitmap( fragment.originalBitmap );
        }
        else {
            BitmapHolder.getInstance().setBitmap( fragment.originalBitmap );
        }

        fragment.getActivity().runOnUiThread( new FilterResultRunnable( this ) );
    }
}
