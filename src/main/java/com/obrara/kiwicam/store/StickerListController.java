/*
 * Drives paging and taps for a sticker store list. onScroll records whether the last row is
 * visible. When scrolling comes to rest there, onScrollStateChanged sends a StickerRequest, whose
 * response and error listeners fill the adapter or reset requestedCount. Taps on rows or views
 * tagged with a StoreItem hand its id, name and gb to StoreCallback.openPackage.
 */
package com.obrara.kiwicam.store;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.obrara.kiwicam.KiwiCameraApplication;
import com.obrara.kiwicam.AppConfig;

/**
 * Sticker List Controls
 */
public class StickerListController implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private static final int REC_DATA_COUNT_ONE_TIME = 5;

    private boolean nearEnd = false;

    /**
     * Holds the adapter count at the last paging request, and -1 lets any count qualify. It stops
     * repeat requests at the same count, for example while a page is in flight or after a reply
     * that added nothing.
     */
    int requestedCount = -1;

    StoreCallback callback = null;

    ListView listView = null;

    private boolean localOnly = false;

    public StickerListController(boolean nearEnd, StoreCallback callback, ListView listView, boolean localOnly) {
        this.nearEnd = nearEnd;
        this.callback = callback;
        this.listView = listView;
        this.localOnly = localOnly;
    }

    /**
     * Requests the next page straight away, bypassing the nearEnd and requestedCount checks. The
     * list is not cleared, so start_index is the current item count.
     */
    public void refresh() {
        requestList();
    }

    @Override
    public void onClick(final View v) {
        StoreItem item = null;
        // A tag of another type is ignored, as is a missing tag.
        try {
            item = (StoreItem) v.getTag();
        } catch (ClassCastException e) {
        }
        if (item != null) {
            final Bundle bundle = new Bundle();
            bundle.putString("PKG_ID", item.getId());
            bundle.putString("PKG_NAME", item.getName());
            bundle.putString("PKG_GB", item.getGb());
            callback.openPackage(bundle);
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        StoreItem item = null;
        try {
            item = (StoreItem) view.getTag();
        } catch (ClassCastException e) {
        }
        if (item != null) {
            final Bundle bundle = new Bundle();
            bundle.putString("PKG_ID", item.getId());
            bundle.putString("PKG_NAME", item.getName());
            bundle.putString("PKG_GB", item.getGb());
            callback.openPackage(bundle);
        }
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
            int totalItemCount) {
        // With 10 rows and rows 6 to 9 showing, 6 + 4 >= 10, so nearEnd is true. An empty list
        // never counts as near the end.
        nearEnd = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // load the next page once scrolling stops at the end of the list
                if (nearEnd && view.getCount() != requestedCount) {
                    requestedCount = view.getCount();
                    Log.d("Volley", "SCROLL_STATE_IDLE");
                    requestList();
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
        }
    }

    private void requestList() {
        callback.showProgress();
        String url = AppConfig.stageServerUrl + "/api/store/list";
        if (AppConfig.serverSwitchEnabled) {
            url = AppConfig.apiServerUrl + "/api/store/list";
        }
        // localOnly overrides the server switch, so the stage server is used whenever it is set.
        if (localOnly) {
            url = AppConfig.stageServerUrl + "/api/store/list";
        }
        StickerRequest request = new StickerRequest(this, Request.Method.POST, url, new StickerResponseListener(this), new StickerErrorListener(this));
        KiwiCameraApplication.getInstance().addToRequestQueue(request, "tag_string_req");

    }
}
