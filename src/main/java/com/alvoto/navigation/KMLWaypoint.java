/*
 * Holds one waypoint read from a KML file: a name, plus coordinates parsed from a raw
 * comma-separated string with longitude first. A validity flag is set by that parse, and is false
 * until setRawCoordinates has run.
 */
package com.alvoto.navigation;

public class KMLWaypoint {

    private Double mAltitude;
    private Double mLatitude;
    private Double mLongitude;
    private String mName;
    private boolean mIsValid;

    // ** GETTERS - SETTERS ** //

    public void setRawCoordinates(String rawCoordinates) {
        ParseCoordinate(rawCoordinates);
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public boolean IsValid() {
        return mIsValid;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(Double latitude) {
        mLatitude = latitude;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(Double longitude) {
        this.mLongitude = longitude;
    }

    public Double getAltitude() {
        return mAltitude;
    }

    public void setAltitude(Double altitude) {
        this.mAltitude = altitude;
    }

    // ** HELPERS ** //
    private void ParseCoordinate(String rawCoordinates) {
        // Fewer than two comma-separated parts makes the waypoint invalid. Example:
        // "2.35,48.85,35" gives latitude 48.85, longitude 2.35 and altitude 35. "2.35,48.85" gives
        // altitude 0, as does any count other than three parts.
        mIsValid = true;
        // Parsing coordinates
        String[] coordinates;
        coordinates = rawCoordinates.split(",");
        if (coordinates == null || coordinates.length < 2) {
            mIsValid = false;
        } else {
            try {
                mLatitude = Double.valueOf(coordinates[1]);
                mLongitude = Double.valueOf(coordinates[0]);
                if (coordinates.length == 3) {
                    mAltitude = Double.valueOf(coordinates[2]);
                } else {
                    mAltitude = 0d;
                }
            } catch (NumberFormatException nfe) {
                // Fields assigned before the failing part keep their parsed values, but the
                // waypoint is marked invalid.
                mIsValid = false;
            }
            // A latitude or longitude of exactly zero is rejected as well.
            if (mIsValid && (mLatitude == 0 || mLongitude == 0)) {
                mIsValid = false;
            }
        }

    }

    @Override
    public String toString() {
        // Expects all three coordinates to be set, either by a successful parse or by the setters.
        return "Waypoint [latitude=" + mLatitude.toString() + ", longitude=" + mLongitude.toString() + ", altitude=" + mAltitude.toString() + "]";
    }
}
