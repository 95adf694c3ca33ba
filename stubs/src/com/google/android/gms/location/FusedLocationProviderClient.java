// Stand-in for Google Play services' location client (play-services-location): the one Maven Central serves only
// talks to Google Play services on a phone, which no machine here has. This one hands on to
// android.location.LocationManager (GPS provider). Only the members this app calls.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
	private final LocationManager mLocationManager;
	private final Map<LocationCallback, LocationListener> mListeners = new HashMap<>();

	FusedLocationProviderClient(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Each GPS fix goes to the callback as a LocationResult, on the looper given, else the main looper. */
	public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
		removeLocationUpdates(callback);
		LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
		mListeners.put(callback, listener);
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, listener,
				looper != null ? looper : Looper.getMainLooper());
	}

	public void removeLocationUpdates(LocationCallback callback) {
		LocationListener listener = mListeners.remove(callback);
		if (listener != null)
			mLocationManager.removeUpdates(listener);
	}

	/** The last known GPS fix, or null. */
	public Task<Location> getLastLocation() {
		return new Task<>(mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
	}
}
