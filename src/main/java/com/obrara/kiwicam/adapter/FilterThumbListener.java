/*
 * Completion callback for thumbnails started through the regular filter manager; it caches each
 * result by filter id before deciding whether to show it.
 */
package com.obrara.kiwicam.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.obrara.imageframework.filter.FilterData;
import com.obrara.imageframework.filter.FilterProcessor;

class FilterThumbListener implements FilterProcessor.OnFilterListener {

    final FilterThumbAdapter adapter;

    FilterThumbListener(FilterThumbAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onFilteringFailed(int errorCode, Object object) {
    }

    @Override
    public void onFilteringComplete(Bitmap bitmap, String effectValues, int filterId, Object object) {
        adapter.thumbCache.put(Integer.valueOf(filterId), bitmap);

        // The view may have been rebound to another filter since the request; the result then
        // stays in the cache only.
        if (((FilterData)((ImageView) object).getTag()).id == filterId) {
            ((ImageView) object).setImageBitmap(bitmap);
        }
    }

}
