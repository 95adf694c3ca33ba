/*
 * Collects flight readings set one at a time through setters and flattens them into a Wearable
 * DataMap under fixed string keys in toDataMap. No value is checked or converted. Numbers go out
 * in whatever units the caller stored in the matching unit strings. A field that was never set
 * keeps its Java default when mapped: 0 for numbers and null for strings.
 */
package com.alvoto.wear;

import com.google.android.gms.wearable.DataMap;
import com.alvoto.data.FlightData;

public class InstrumentsData
{
    private double mAltitude;
    private double mBearing;
    private double mSpeed;
    private double mDistance;
    private float mVario;
    private String mAltitudeUnit;
    private String mSpeedUnit;
    private String mDistanceUnit;
    private String mVarioUnit;
    private long mElapsedTime;
    private long mTakeoffDate;
    private long mLandingDate;
    private double mWindSpeed;
    private int mWindDirection;
    private int mStatus; // 1 -> in flight, 0 -> otherwise
    private String mWaypointName;
    private long mWaypointTime;
    private double mWaypointDistance;
    private double mWaypointBearing;
    private double mTakeoffBearing;

    /**
     * Each call builds a new map from the current field values, so later setter calls do not
     * change a map that was already returned. A reader must ask for each key with the type used
     * here; for example, "vario" is a float and "status" and "wind_direction" are ints.
     */
    public DataMap toDataMap(){
        DataMap dataMap = new DataMap();

        dataMap.putDouble("altitude", mAltitude);
        dataMap.putString("altitude_unit", mAltitudeUnit);
        dataMap.putDouble("bearing", mBearing);
        dataMap.putDouble("speed", mSpeed);
        dataMap.putString("speed_unit", mSpeedUnit);
        dataMap.putFloat("vario", mVario);
        dataMap.putString("vario_unit", mVarioUnit);
        dataMap.putInt("status", mStatus);
        dataMap.putLong("elapsed_time", mElapsedTime);
        dataMap.putDouble("distance", mDistance);
        dataMap.putString("distance_unit", mDistanceUnit);
        dataMap.putDouble("wind_speed", mWindSpeed);
        dataMap.putInt("wind_direction", mWindDirection);
        dataMap.putLong("takeoff_date", mTakeoffDate);
        dataMap.putLong("landing_date", mLandingDate);
        dataMap.putString("waypoint_name", mWaypointName);
        dataMap.putLong("waypoint_time", mWaypointTime);
        dataMap.putDouble("waypoint_distance", mWaypointDistance);
        dataMap.putDouble("waypoint_bearing", mWaypointBearing);
        dataMap.putDouble("takeoff_bearing", mTakeoffBearing);

        return dataMap;
    }

    public void setAltitude(double mAltitude) {
        this.mAltitude = mAltitude;
    }

    public void setAltitudeUnit(String mAltitudeUnit) {
        this.mAltitudeUnit = mAltitudeUnit;
    }

    public void setBearing(double mBearing) { this.mBearing = mBearing; }

    public void setVario(float mVario) {
        this.mVario = mVario;
    }

    public void setVarioUnit(String mVarioUnit) {
        this.mVarioUnit = mVarioUnit;
    }

    public void setSpeed(double mSpeed) {
        this.mSpeed = mSpeed;
    }

    public void setSpeedUnit(String mSpeedUnit) {
        this.mSpeedUnit = mSpeedUnit;
    }

    public void setWindSpeed(double mWindSpeed) {
        this.mWindSpeed = mWindSpeed;
    }

    public void setWindDirection(int mWindDirection) { this.mWindDirection = mWindDirection; }

    /**
     * IN_FLIGHT stores 1; any other phase, or null, stores 0.
     */
    public void setStatus(FlightData.FlightPhase phase) { this.mStatus = phase == FlightData.FlightPhase.IN_FLIGHT ? 1 : 0; }

    public void setElapsedTime(long mElapsedTime) {
        this.mElapsedTime = mElapsedTime;
    }

    public void setDistance(double mDistance) {
        this.mDistance = mDistance;
    }

    public void setDistanceUnit(String mDistanceUnit) {
        this.mDistanceUnit = mDistanceUnit;
    }

    public String getDistanceUnit()
    {
        return mDistanceUnit;
    }

    public void setTakeoffDate(long mTakeoffDate) { this.mTakeoffDate = mTakeoffDate; }

    public void setLandingDate(long mLandingDate) { this.mLandingDate = mLandingDate; }

    public void setWaypointName(String name){ this.mWaypointName = name; }

    public void setWaypointTime(long time) { this.mWaypointTime = time; }

    public void setWaypointDistance(double distance) { this.mWaypointDistance = distance; }

    public void setWaypointBearing(double bearing) { this.mWaypointBearing = bearing; }

    /**
     * The float argument is widened to double when stored and is later put into the map as a
     * double.
     */
    public void setTakeoffBearing(float mTakeoffBearing) {
        this.mTakeoffBearing = mTakeoffBearing;
    }
}
