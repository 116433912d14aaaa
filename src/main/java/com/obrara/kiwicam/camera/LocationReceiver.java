/*
 * Tracks the device location from the GPS and network providers while receiving is switched on,
 * keeping the latest fix from each. setReceiving starts or stops updates only when the flag
 * actually changes. getLastLocation prefers the GPS fix over the network one, and returns null
 * while not receiving or before any fix has arrived. The callback is told when the GPS state
 * changes and when receiving stops.
 */
package com.obrara.kiwicam.camera;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

public class LocationReceiver{
	private static final String TAG = "LocationManager";
    private Context context;
    
    private LocationManager locationManager;
    private boolean receiving;
    private LocationCallback callback;
    
    /**
     * Index 0 listens to GPS and index 1 to the network; starting and stopping use these
     * positions, and getLastLocation checks them in this order.
     */
    ProviderListener []listeners = {
    		new ProviderListener(LocationManager.GPS_PROVIDER),
    		new ProviderListener(LocationManager.NETWORK_PROVIDER),};
    
    public static interface LocationCallback {
        void onLocationStateChanged(boolean hasDetected);
        void onReceivingStopped();
    }
    
    public LocationReceiver(Context context, LocationCallback callback) {
        this.context = context;
        this.callback = callback;
    }
    
    public Location getLastLocation(){
		if(receiving){
			Location location = null;
			for(int i=0;i<listeners.length;++i){
				location = listeners[i].getLocation();
				if(location != null){
					return location;
				}
			}
			
			Log.d(TAG, "No location received yet.");
		}

		return null;
    }
    
    public void setReceiving(boolean rec){
    	if(receiving != rec){
    		receiving = rec;
    		
    		if(receiving){
        		startReceivingUpdates();
        	}else{
        		stopReceivingUpdates();
        	}
    	}
    }
    
    private void startReceivingUpdates() {
    	if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        if ( locationManager != null ) {
        	try {
        		// Each provider is requested on its own, so a missing provider or a denied
        		// permission skips only that one. The minimum interval is 1000 ms and the minimum
        		// distance is zero.
        		locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 1000L, 0, listeners[1] );
        	} catch ( SecurityException se ) {
        		Log.i(TAG, "fail to request location update, ignore", se);
        	} catch ( IllegalArgumentException iae ) {
        		Log.d(TAG, "provider does not exist " + iae.getMessage());
        	}

        	try {
        		locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 1000L, 0, listeners[0] );
        		// The "no fix yet" state is reported only after the GPS request succeeds.
        		if (callback != null) callback.onLocationStateChanged(false);
        	} catch ( SecurityException se ) {
        		Log.i(TAG, "fail to request location update, ignore", se);
        	} catch ( IllegalArgumentException iae ) {
        		Log.d(TAG, "provider does not exist " + iae.getMessage());
        	}
            
            Log.d(TAG, "startReceivingLocationUpdates");
        }
    }
    
    private void stopReceivingUpdates() {
        if (locationManager != null) {
        	for(int i=0;i<listeners.length;i++){
        		try {
                    locationManager.removeUpdates(listeners[i]);
                } catch (Exception ex) {
                	Log.i(TAG, "fail to remove location listners, ignore", ex);
                }
        	}
        	
            Log.d(TAG, "stopReceivingLocationUpdates");
        }
        // onReceivingStopped fires even when no LocationManager was obtained.
        if (callback != null) callback.onReceivingStopped();
    }
    
    private class ProviderListener implements LocationListener {
		String provider;
    	boolean hasFix = false;
    	Location lastLocation;

		public ProviderListener(String prov) {
			provider = prov;
			lastLocation = new Location(provider);
		}

		@Override
		public void onLocationChanged(Location location) {
			// A reading at exactly 0,0 latitude and longitude is ignored and does not count as a
			// fix.
			if (location.getLatitude()!=0.0 || location.getLongitude()!=0.0){	
				if (callback != null && receiving){
					if(LocationManager.GPS_PROVIDER.equals(provider))
						callback.onLocationStateChanged(true);
				}
				if (!hasFix){
	    			Log.d(TAG, "Got first location.");
				}
				
				// Copies the values into this listener's own Location instead of keeping the
				// object passed in.
				lastLocation.set(location);
				hasFix = true;
			}
		}

		@Override
		public void onProviderEnabled(String provider) {

		}
		
		@Override
		public void onProviderDisabled(String provider) {
			// Losing the provider clears the fix, so getLocation returns null until a new reading
			// arrives.
			hasFix = false;
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		    switch (status) {
		    case LocationProvider.OUT_OF_SERVICE:
		    case LocationProvider.TEMPORARILY_UNAVAILABLE:
				hasFix = false;
				if (callback != null && receiving){
					if(LocationManager.GPS_PROVIDER.equals(provider))
						callback.onLocationStateChanged(false);
				}
		        break;
		    }
		}
		
		public Location getLocation(){
			if(hasFix){
				return lastLocation;
			}else{
				return null;
			}
			
		}
    }  
}
