/*
 * Holds a waypoint's position as a LatLng, a name that defaults to empty, and a current-waypoint
 * flag. getLocation converts the position through GeoHelper on each call.
 */
package com.alvoto.navigation;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.ns31.commons.helpers.GeoHelper;

/**
 * Wrapper object to store and manipulate waypoints
 */
public class Waypoint {

    // ** ATTRIBUTES ** //
    private LatLng mLatLng;
    private String mName = "";
    private boolean mIsCurrent = false;

    // ** GETTERS - SETTERS ** //
    public void setLatLng(LatLng latlng) {
        // A null argument is ignored, so a position once set can't be cleared. Before the first
        // set, the position is null.
        if (latlng != null)
            mLatLng = latlng;
    }

    public Location getLocation() {
        return GeoHelper.toLocation(mLatLng);
    }

    public LatLng getLatLng() {
        return (mLatLng);
    }

    public String getName() {
        return (mName);
    }

    public void setName(String name) {
        mName = name;
    }

    public boolean IsCurrent() {
        return (mIsCurrent);
    }

    public void setIsCurrent(boolean value) {
        mIsCurrent = value;
    }

}
