/*
 * Shows a full-screen interstitial ad only when Wi-Fi or mobile data is connected, and otherwise
 * closes at once. On create it builds the ad with a unit ID from resources, hands its events to an
 * InterstitialAdListener built with this activity, starts one load and covers the screen with a
 * progress dialog. showInterstitial displays the ad once it is loaded and finishes the activity
 * when it is not. The progress dialog is released through dismissProgressDialog, which onDestroy
 * also calls.
 */
package com.obrara.kiwicam.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.obrara.kiwicam.R;
import com.obrara.kiwicam.util.ProgressDialogFactory;

public class InterstitialActivity extends Activity {
    Button showButton;
    private InterstitialAd interstitialAd;
    private Dialog progressDialog = null;
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interstitial);
        
        // Without a connection the activity finishes before any ad or button is set up, so
        // showButton and interstitialAd stay null on that path.
        if( !isNetworkConnected() ) {
        	finish();
        } else {
        	// Create an InterstitialAd object.
	        interstitialAd = new InterstitialAd(this);
	
	        // Set the ad unit ID.
	        interstitialAd.setAdUnitId( getResources().getString(R.string.ad_unit_id_for_store_detail_interstitial) );
	
	        // Set an AdListener to perform actions based on different events in the ad lifecycle.
	        interstitialAd.setAdListener(new InterstitialAdListener(this, this));
	
	        showButton = (Button)findViewById(R.id.showButton);
	        // The button stays disabled while the ad loads; loadInterstitial disables it again as
	        // well.
	        showButton.setEnabled(false);
	
	        // Begin loading the interstitial.
	        loadInterstitial(null);
	
	        showProgressDialog();
        }
        
        
    }

    // Load an interstitial ad.
    public void loadInterstitial(View view) {
        showButton.setText("Loading Interstitial...");
        showButton.setEnabled(false);

        AdRequest adRequest = new AdRequest.Builder().build();
        
        interstitialAd.loadAd(adRequest);        
    }

    // Show the interstitial ad.
    public void showInterstitial(View view) {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        else {
            showButton.setText("Interstitial Not Ready");
            showButton.setEnabled(false);
            // With no loaded ad there is nothing to show, so the activity closes instead of
            // waiting.
            finish();
        }
    }

	private void showProgressDialog() {
		// Dismissing any earlier dialog first keeps at most one dialog open and referenced.
		if ( progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		progressDialog = ProgressDialogFactory.createProgressDialog(this);
		progressDialog.show();
	}
	
	final void dismissProgressDialog() {
		if ( progressDialog != null ) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving its window when the activity is
		// destroyed while the ad is still loading.
		dismissProgressDialog();
		super.onDestroy();
	}
    
    private boolean isNetworkConnected()  {
		// A null ConnectivityManager, or any other NullPointerException during the lookup, is
		// treated as no connection.
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi = null;
			NetworkInfo mobile = null;
	        wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// getNetworkInfo returns null on devices without that network type. Such a type
			// counts as not connected.
			return (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) || (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED);
		} catch (NullPointerException e) {
			 return false;
		}
	}
}
