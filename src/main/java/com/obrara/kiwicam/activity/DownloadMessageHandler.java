/*
 * Runs the two steps after a filter download on the detail fragment's handler. A "filter_download"
 * message loads the downloaded filter JSON and posts "check_download" 10 ms later, which opens the
 * package preferences. Messages with a missing or different "message" string are ignored, and so
 * is every message once the fragment has no activity.
 */
package com.obrara.kiwicam.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

class DownloadMessageHandler extends Handler{
	final StoreDetailActivity.DetailFragment fragment;

	DownloadMessageHandler(StoreDetailActivity.DetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		
		if(fragment.getActivity() == null){
			return;
		}
		
		Bundle data = msg.getData();
		String strMessage = data.getString("message");

		if( !TextUtils.isEmpty(strMessage) ){
			if ( strMessage.compareTo("filter_download") == 0 ) {
				fragment.loadFilterJson(fragment.downloadedPath, true);
				
				Message msg2 = fragment.handler.obtainMessage();

				Bundle bundle = new Bundle();
				bundle.putString("message", "check_download");
				msg2.setData(bundle);				
				
				fragment.handler.sendMessageDelayed(msg2,10);
	        }
			else if ( strMessage.compareTo("check_download") == 0 ){
				fragment.openPackagePreferences(true);
			}
		}
	}
	
}
