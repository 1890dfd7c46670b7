package com.rallevik.idog;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's geocoding service for runs and tests: every Geocoder the app makes names the city
 * set here (null: no address). Registered for all tests in robolectric.properties.
 */
@Implements(Geocoder.class)
public class ShadowCityGeocoder {
	public static String city = "北京";

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> addresses = new ArrayList<Address>();
		if (city != null) {
			Address address = new Address(Locale.CHINA);
			address.setLatitude(latitude);
			address.setLongitude(longitude);
			address.setLocality(city);
			addresses.add(address);
		}
		return addresses;
	}
}
