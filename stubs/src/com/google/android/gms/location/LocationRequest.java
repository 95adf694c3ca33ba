// Stand-in for Google Play services' location client (play-services-location): the one Maven Central serves only
// talks to Google Play services on a phone, which no machine here has. This one hands on to
// android.location.LocationManager (GPS provider). Only the members this app calls.
package com.google.android.gms.location;

public final class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private long mInterval = 3600000;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		mInterval = millis;
		return this;
	}

	public long getInterval() {
		return mInterval;
	}

	/** GPS fixes come at the requested interval; the fastest interval and priority are not used. */
	public LocationRequest setFastestInterval(long millis) {
		return this;
	}

	public LocationRequest setPriority(int priority) {
		return this;
	}
}
