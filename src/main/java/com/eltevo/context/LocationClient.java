package com.eltevo.context;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A small wrapper of the platform LocationManager: fixes go to every registered listener while
 * started.
 */
public class LocationClient {

	private LocationManager locationManager;
	private List<LocationListener> listeners = new ArrayList<LocationListener>();

	private LocationListener dispatcher = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			for (LocationListener l : new ArrayList<LocationListener>(listeners)) {
				l.onLocationChanged(location);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(LocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(LocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60 * 1000, 0,
				dispatcher, Looper.getMainLooper());
	}

	public void stop() {
		locationManager.removeUpdates(dispatcher);
	}
}
