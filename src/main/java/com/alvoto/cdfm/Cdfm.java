/*
 * Holds pilot and aircraft descriptors together with three distances in metres, derived from a
 * track of locations. ComputeDistance takes the first and last points as takeoff and landing and
 * measures the straight line between them. It then measures the perimeter of the track's convex
 * hull from GiftWrapper and subtracts that straight line. The distance getters return 0 until
 * ComputeDistance has run on a track with more than two points.
 */
package com.alvoto.cdfm;

import android.location.Location;

import com.ns31.commons.helpers.GiftWrapper;

import java.util.List;

public final class Cdfm {
	private String mId;
	private String mPilotName;
	private String mWing;
	private String mMotor;
	private String mAircraftType;
	private float mEnvelopDistance = 0;
	private float mTLDistance = 0;
	private float mFixedDistance = 0;
	private Location mTakeoff;
	private Location mLanding;


	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getPilotName() {
		return mPilotName;
	}

	public void setPilotName(String pilotName) {
		this.mPilotName = pilotName;
	}

	public String getWing() {
		return mWing;
	}

	public void setWing(String wing) {
		this.mWing = wing;
	}

	public String getMotor() {
		return mMotor;
	}

	public void setMotor(String motor) {
		this.mMotor = motor;
	}

	public String getAircraftType() {
		return mAircraftType;
	}

	public void setAircraftType(String aircraftType) {
		this.mAircraftType = aircraftType;
	}

	public float getEnvelopDistance() {
		return mEnvelopDistance;
	}

	public float getTLDistance() {
		return mTLDistance;
	}

	public float getFixedDistance() {
		return mFixedDistance;
	}

	public Cdfm() {
	}

	public void ComputeDistance(List<Location> lstLocation) {
		// Tracks of two points or fewer, or null, leave every distance unchanged.
		if (lstLocation != null && lstLocation.size() > 2) {
			mTakeoff = lstLocation.get(0);
			mLanding = lstLocation.get(lstLocation.size() - 1);

			mTLDistance = mLanding.distanceTo(mTakeoff);

			List<Location> convexHull;
			convexHull = GiftWrapper.getInstance().convexHull(lstLocation);
			// Each hull point to the one before it, the first one closing the loop from the last.
			Location prev = convexHull.get(convexHull.size() - 1);
			for (Location from : convexHull) {
				// The sum is added to the value already held in the field.
				mEnvelopDistance += from.distanceTo(prev);
				prev = from;
			}

			// For example, a perimeter of 10000 m with takeoff and landing 2000 m apart gives 8000
			// m.
			mFixedDistance = mEnvelopDistance - mTLDistance;
		}
	}
}
