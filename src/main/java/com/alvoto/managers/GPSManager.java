/*
 * Requests high-accuracy fused location updates and forwards each LocationResult unchanged to the
 * listener. The manager itself is the registered callback, which is how stopLocationUpdates finds
 * the registration to remove.
 */
package com.alvoto.managers;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class GPSManager extends LocationCallback {
    private Context mCtx;
    private LocationRequest mLocationRequest;
    private FusedLocationProviderClient mFusedLocationClient;
    private IGPSLocationListener mGPSLocationListener;

    public GPSManager(Context context, IGPSLocationListener listener) {
        mCtx = context;
        mGPSLocationListener = listener;
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mCtx);
    }

    /**
     * interval is in milliseconds; updates may still arrive as often as every 1000 ms when
     * other clients request them.
     */
    public void startLocationUpdates(long interval) {
        // Create the LocationRequest object
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(interval)
                .setFastestInterval(1000);
        // A null Looper makes the client deliver callbacks on the calling thread's looper, so this
        // must be called from a thread that has one.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, this, null /* Looper */);

    }

    public void stopLocationUpdates() {
        // Removal uses this same callback object, matching the registration made in
        // startLocationUpdates.
        mFusedLocationClient.removeLocationUpdates(this);
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        // The listener is called without a null check.
        mGPSLocationListener.onGPSLocationResult(locationResult);
    }

    public interface IGPSLocationListener {
        void onGPSLocationResult(LocationResult locationResult);
    }
}
