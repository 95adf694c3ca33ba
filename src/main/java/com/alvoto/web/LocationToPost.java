/*
 * Holds the values for one position report, filled in by setters and read back by
 * AsyncHTTPPost.postData, which sends each getter's result as one form field. Most members are
 * plain field accessors, with two exceptions. The flight phase is stored as a 0/1 code rather than
 * as the enum. The platform code is fixed and has no setter.
 */
package com.alvoto.web;

import com.alvoto.data.FlightData;

public class LocationToPost {
	/**
	 * Exposed through getLatitude/getLongitude and sent under the names latitude and longitude.
	 */
	private double mLatitudeReceived;
	private double mLongitudeReceived;
	private double mAltitude;
	private double mAltitudeMax;
	private String mAltitudeUnit;
	private double mVario;
	private double mVarioMax;
	private String mVarioUnit;
	private double mSpeed;
	private double mSpeedMax;
	private String mSpeedUnit;
	private double mWindSpeed;
	private String mPilotID;
	private String mPPGID;
	/**
	 * Holds only 0 or 1, because setStatus is the one way to change it.
	 */
	private int mStatus;
	/**
	 * These long values are sent as plain decimal digits, with no unit or date formatting applied
	 * here.
	 */
	private long mDuration;
	private double mDistance;
	private String mDistanceUnit;
	private long mTakeoffDate;
	private long mLandingDate;
	/**
	 * Both flags are sent as the text "true" or "false".
	 */
	private boolean mIsLite;
	private String mVersion;
	private boolean mIsDemo;
	private int mOS = 1;			// platform id sent with each post
	
	public double getLatitude() {
		return mLatitudeReceived;
	}
	
	public void setLatitude(double latitudeReceived) {
		mLatitudeReceived = latitudeReceived;
	}
	
	public double getLongitude() {
		return mLongitudeReceived;
	}
	
	public void setLongitude(double longitudeReceived) {
		mLongitudeReceived = longitudeReceived;
	}
	
	public double getAltitude() {
		return mAltitude;
	}
	
	public void setAltitude(double altitude) {
		mAltitude = altitude;
	}
	
	public double getAltitudeMax() {
		return mAltitudeMax;
	}
	
	public void setAltitudeMax(double altitudeMax) {
		mAltitudeMax = altitudeMax;
	}
	
	public String getAltitudeUnit() {
		return mAltitudeUnit;
	}
	
	public void setAltitudeUnit(String altitudeUnit) {
		mAltitudeUnit = altitudeUnit;
	}
	
	public double getVario() {
		return mVario;
	}
	
	public void setVario(double vario) {
		mVario = vario;
	}
	
	public double getVarioMax() {
		return mVarioMax;
	}
	
	public void setVarioMax(double varioMax) {
		mVarioMax = varioMax;
	}
	
	public String getVarioUnit() {
		return mVarioUnit;
	}
	
	public void setVarioUnit(String varioUnit) {
		mVarioUnit = varioUnit;
	}
	
	public double getSpeed() {
		return mSpeed;
	}
	
	public void setSpeed(double speed) {
		mSpeed = speed;
	}
	
	public double getSpeedMax() {
		return mSpeedMax;
	}
	
	public void setSpeedMax(double speedMax) {
		mSpeedMax = speedMax;
	}
	
	public String getSpeedUnit() {
		return mSpeedUnit;
	}
	
	public void setSpeedUnit(String speedUnit) {
		mSpeedUnit = speedUnit;
	}
	
	public double getWindSpeed() {
		return mWindSpeed;
	}
	
	public void setWindSpeed(double windSpeed) {
		mWindSpeed = windSpeed;
	}
	
	public String getPilotID() {
		return mPilotID;
	}
	
	public void setPilotID(String pilotID) {
		mPilotID = pilotID;
	}
	
	public String getPPGID() {
		return mPPGID;
	}
	
	public void setPPGID(String ppgID) {
		mPPGID = ppgID;
	}
	
	public int getStatus() {
		return mStatus;
	}
	
	/**
	 * Maps IN_FLIGHT to 1 and every other phase to 0. Because the check uses ==, a null phase also
	 * gives 0 instead of throwing.
	 */
	public void setStatus(FlightData.FlightPhase status) {
		mStatus = (status == FlightData.FlightPhase.IN_FLIGHT ? 1 : 0);
	}
	
	public void setDuration(long duration) {
		mDuration = duration;
	}
	
	public long getDuration() {
		return mDuration;
	}
	
	public void setDistance(double distance) {
		mDistance = distance;
	}
	
	public double getDistance() {
		return mDistance;
	}
	
	public void setDistanceUnit(String distanceUnit) {
		mDistanceUnit = distanceUnit;
	}
	
	public String getDistanceUnit() {
		return mDistanceUnit;
	}
	
	public void setTakeoffDate(long takeoffDate) {
		mTakeoffDate = takeoffDate;
	}
	
	public long getTakeoffDate() {
		return mTakeoffDate;
	}
	
	public void setLandingDate(long landingDate) {
		mLandingDate = landingDate;
	}
	
	public long getLandingDate() {
		return mLandingDate;
	}
	
	public void setIsLite(boolean isLite) {
		mIsLite = isLite;
	}
	
	public boolean getIsLite() {
		return mIsLite;
	}
	
	public String getVersion() {
		return mVersion;
	}
	
	public void setVersion(String version) {
		mVersion = version;
	}
	
	public void setIsDemo(boolean isDemo) {
		mIsDemo = isDemo;
	}
	
	public boolean getIsDemo() {
		return mIsDemo;
	}
	
	/**
	 * There is no setter, so every instance reports the initial value 1.
	 */
	public int getOS() {
		return mOS;
	}
}
