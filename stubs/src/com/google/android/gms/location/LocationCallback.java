// Stand-in for Google Play services' location client (play-services-location): the one Maven Central serves only
// talks to Google Play services on a phone, which no machine here has. This one hands on to
// android.location.LocationManager (GPS provider). Only the members this app calls.
package com.google.android.gms.location;

public abstract class LocationCallback {
	public void onLocationResult(LocationResult result) {
	}
}
