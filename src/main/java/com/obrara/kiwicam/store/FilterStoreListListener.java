/*
 * Handles paging and taps for the filter store list. onScroll flags whether the last row is on
 * screen. An idle scroll state at that point, with a row count different from requestedCount,
 * posts a FilterRequest; its response listener appends rows and its error listener resets
 * requestedCount. Tapping a row, or a view tagged with a StoreItem, hands its id, name and gb to
 * the host's openDownload.
 */
package com.obrara.kiwicam.store;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obrara.kiwicam.AppConfig;
import com.obrara.kiwicam.KiwiCameraApplication;

public class FilterStoreListListener implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private boolean atEnd = false;
	/**
	 * Row count at the last paged request. It starts at -1 so the first idle stop at the end
	 * loads, and failures restore -1 for a retry.
	 */
	int requestedCount = -1;
	StoreCallback host = null;
	private boolean useBaseUrl = false;
	ListView listView = null;
	private static final int REC_DATA_COUNT_ONE_TIME = 5;
	
	public FilterStoreListListener(boolean atEnd,StoreCallback host, ListView listView, boolean useBase) {
		this.atEnd = atEnd;
		this.host = host;
		this.listView = listView;
		this.useBaseUrl = useBase;
	}
	
	public void reload() {
		// Skips the atEnd and requestedCount checks and requests right away.
		requestStoreList();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading starts only when scrolling goes idle, so a fling sends one request when it
		// stops. An idle stop at the end asks for the next page once.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if(atEnd && view.getCount() != requestedCount) {
				requestedCount = view.getCount();
				Log.d("Volley","SCROLL_STATE_IDLE");
				requestStoreList();
			}
			
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		if(totalItemCount > 0) {
			// For example, with rows 12 to 14 visible out of 15, 12 + 3 >= 15, so atEnd is true.
			atEnd = ((firstVisibleItem + visibleItemCount) >= totalItemCount);				
		} else {
			atEnd = false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		StoreItem item = null;
		try {
			// A tag of another type throws and is swallowed, leaving item null so nothing opens.
			item = (StoreItem)view.getTag();
		} catch(java.lang.ClassCastException e) { 
		}
		
		if(null != item){
			Bundle b = new Bundle();
			b.putString("PKG_ID", item.getId());
			b.putString("PKG_NAME", item.getName());
			b.putString("PKG_GB", item.getGb());
			host.openDownload(b);
		}
	}

	@Override
	public void onClick(View v) {
		StoreItem item = null;
		try {
			item = (StoreItem)v.getTag();
		} catch(java.lang.ClassCastException e) {
		}
		
		if(null != item){
			Bundle b = new Bundle();
			b.putString("PKG_ID", item.getId());
			b.putString("PKG_NAME", item.getName());
			b.putString("PKG_GB", item.getGb());
			host.openDownload(b); 
		}
	}

	private void requestStoreList() {
		host.showProgress(); 
		
		String defaultUrl = AppConfig.stageServerUrl + "/api/store/list";
		String useUrl = defaultUrl; 
		
		if(AppConfig.serverSwitchEnabled) {
			useUrl = AppConfig.apiServerUrl + "/api/store/list";
		}
		
		String url = useUrl; 
		
		
		// When useBaseUrl is set, the stage server wins over the switch setting.
		if(useBaseUrl) {
			url = AppConfig.stageServerUrl + "/api/store/list";
		}
		
		// method 1 is a POST request
		FilterRequest jsonStr = new FilterRequest(this, 1,
				url,new FilterResponseListener(this) ,new FilterErrorListener(this));
		
		KiwiCameraApplication.getInstance().addToRequestQueue(jsonStr, "tag_string_req");
	}
}
