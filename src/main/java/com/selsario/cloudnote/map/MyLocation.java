package com.selsario.cloudnote.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

/**
 * Finds the device location once: the first fix of the enabled GPS or network provider, or, when
 * none comes within TIMEOUT (or no provider is enabled), the newest last known location. The
 * result gets it on the thread that called getLocation, and is not called when there is no
 * location at all.
 */
public class MyLocation {
	private static final long TIMEOUT = 20000;
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
	private final Handler handler = new Handler();
	private LocationManager locationManager;
	private LocationResult locationResult;

	private final LocationListener listener = new LocationListener() {
		public void onLocationChanged(Location location) {
			done(location);
		}
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		public void onProviderEnabled(String provider) {
		}
		public void onProviderDisabled(String provider) {
		}
	};

	private final Runnable lastKnown = new Runnable() {
		public void run() {
			Location newest = null;
			for (String provider : PROVIDERS) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			}
			done(newest);
		}
	};

	public void getLocation(Context context, LocationResult result) {
		locationResult = result;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		handler.removeCallbacks(lastKnown);
		boolean listening = false;
		for (String provider : PROVIDERS) {
			if (locationManager.isProviderEnabled(provider)) {
				locationManager.requestLocationUpdates(provider, 0, 0, listener);
				listening = true;
			}
		}
		handler.postDelayed(lastKnown, listening ? TIMEOUT : 0);
	}

	private void done(Location location) {
		handler.removeCallbacks(lastKnown);
		locationManager.removeUpdates(listener);
		if (location != null) {
			locationResult.gotLocation(location);
		}
	}

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}
}
