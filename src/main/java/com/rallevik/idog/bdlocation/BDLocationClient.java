/*
 * Gets a single GPS fix and reports it together with a time string, a satellite count and a city
 * name. Setting a listener immediately starts a request. The first fix removes the updates, so
 * each requestLocation call yields at most one callback. Updates are delivered on the main looper,
 * so the geocoder lookup and the listener call both run on the main thread.
 */
package com.rallevik.idog.bdlocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

//定位：每次请求取一次GPS位置，并查出所在城市
public class BDLocationClient {
	private Context context;
	private LocationManager locationManager;
	private OnLocationListener listener;

	public BDLocationClient(Context context) {
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public interface OnLocationListener {
		void OnUpdateLocation(float speed, float directionAngle, double latitude,
				double longitude, String localTime, String cityName, int satelliteNumber);
	}

	/**
	 * Setting the listener also starts the first request, so it should be the last setup step.
	 */
	public void setOnLocationListener(OnLocationListener listener) {
		this.listener = listener;
		requestLocation();
	}

	public void requestLocation() {
		// A zero interval and zero distance ask for the first available fix, and the handler then
		// stops updates itself.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
				mListener, Looper.getMainLooper());
	}

	private LocationListener mListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Updates are removed before any processing, so this object reports once per request
			// even if more fixes are queued.
			locationManager.removeUpdates(this);
			// Formats the fix's own timestamp, not the current clock, in the device's local time
			// zone.
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
					.format(new Date(location.getTime()));
			Bundle extras = location.getExtras();
			// The satellite count comes from the "satellites" extra and is 0 when the extras or
			// that key are absent.
			int satellites = extras != null ? extras.getInt("satellites", 0) : 0;
			String city = null;
			try {
				// Asks for one address. The city stays null when the geocoder throws or finds
				// nothing, and the fix is still reported.
				List<Address> list = new Geocoder(context).getFromLocation(
						location.getLatitude(), location.getLongitude(), 1);
				if (list != null && !list.isEmpty())
					city = list.get(0).getLocality();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (listener != null)
				listener.OnUpdateLocation(location.getSpeed(), location.getBearing(),
						location.getLatitude(), location.getLongitude(), time, city, satellites);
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
}
