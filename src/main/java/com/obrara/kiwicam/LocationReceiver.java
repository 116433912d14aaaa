/*
 * Location listener bound to a PhotoInfoManager. On each fix it flags the manager as having a
 * location, stores the fix, unregisters the manager's locationListener and cancels the manager's
 * timer. Provider and status callbacks are ignored.
 */
package com.obrara.kiwicam;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.obrara.imageframework.util.Logger;

class LocationReceiver implements LocationListener {
	
	LocationReceiver(PhotoInfoManager this$)
	{
		this.this$ = this$;
	}
	
	final PhotoInfoManager this$;

	@Override
	public void onLocationChanged(Location loc) {
		this$.hasLocation = true;
		this$.lastLocation = loc;

		Logger.debug("LocationListener", "Receive Location");

		if (this$.locationManager != null) {
			this$.locationManager.removeUpdates(this$.locationListener);
		}

		this$.cancelTimer();
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle arg2) {
	}

}
