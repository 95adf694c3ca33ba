// Stand-in for Google Play services' location client (play-services-location): the one Maven Central serves only
// talks to Google Play services on a phone, which no machine here has. This one hands on to
// android.location.LocationManager (GPS provider). Only the members this app calls.
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public final class LocationResult {
	private final List<Location> mLocations;

	private LocationResult(List<Location> locations) {
		mLocations = locations;
	}

	public static LocationResult create(List<Location> locations) {
		return new LocationResult(locations);
	}

	/** Oldest first. */
	public List<Location> getLocations() {
		return mLocations;
	}

	public Location getLastLocation() {
		return mLocations.isEmpty() ? null : mLocations.get(mLocations.size() - 1);
	}
}
