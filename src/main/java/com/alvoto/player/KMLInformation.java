package com.alvoto.player;

import android.location.Location;

import java.util.ArrayList;

/**
 * What KMLPlayerHandler reads from a flight KML: the track's locations and the placemark
 * descriptions.
 */
public class KMLInformation {
	private ArrayList<Location> mLocations = new ArrayList<Location>();
	private String mTakeoffDescription;
	private String mFlightDescription;
	private String mLandingDescription;

	public ArrayList<Location> getLocations() {
		return mLocations;
	}

	public void setTakeoffDescription(String description) {
		mTakeoffDescription = description;
	}

	public String getFlightDescription() {
		return mFlightDescription;
	}

	public void setFlightDescription(String description) {
		mFlightDescription = description;
	}

	public void setLandingDescription(String description) {
		mLandingDescription = description;
	}
}
