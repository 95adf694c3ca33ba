/*
 * Tracks a flight's take-off, landing and latest locations and shows either elapsed flight time or
 * today's sunset on a single instrument view. The owner sets take-off and landing fixes, and each
 * AddLocation stores a copy of the new fix and redraws the value for the current display mode.
 * Clicking the instrument cycles the mode through FlightDisplayMode and changes the title at once,
 * but the value only changes on the next AddLocation. Sunset is computed from the current location
 * the first time it is asked for, then cached.
 */
package com.alvoto.data;

import android.content.Context;
import android.location.Location;

import com.alvoto.R;
import com.alvoto.helpers.TimespanHelper;
import com.alvoto.interfaces.IInstrumentListener;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.alvoto.view.InstrumentStandardView;
import com.alvoto.view.InstrumentView;

import java.util.Calendar;
import java.util.TimeZone;

public class FlightData implements IInstrumentListener<InstrumentView>  {
	@SuppressWarnings("unused")
	private static final String TAG = FlightData.class.getSimpleName();

	private Context mCtx;
	private InstrumentStandardView mIvElapsedTime;
	private Location mTakeOffLocation;
	private Location mLandingLocation;
	private Location mCurrentLocation;
	private String mOfficialSunset = "";
	/**
	 * Chooses what getTitle and displayValue render; it starts on elapsed time to match the title
	 * set in the constructor.
	 */
	private FlightDisplayMode mFlightDisplayMode = FlightDisplayMode.ELAPSED;

	public enum FlightPhase {
		NOT_ENOUGH_DATA, IN_FLIGHT, GROUNDED
	}

	/**
	 * Registers itself as the click listener so onClick can cycle the mode, then shows a
	 * placeholder until the first location arrives.
	 */
	public FlightData(Context context, InstrumentStandardView ivElapsedTime){
		this.mCtx = context;
		this.mIvElapsedTime = ivElapsedTime;
		this.mIvElapsedTime.addInstrumentListener(this);

		mIvElapsedTime.setUnit(this.mCtx.getString(R.string.unit_time));
		mIvElapsedTime.setTitle(this.mCtx.getString(R.string.hud_elapsed_time));
		mIvElapsedTime.setValue("--:--");
	}
	
	public String getDisplayModeInfo() {
		return mCtx.getString(this.mFlightDisplayMode.getFlightDisplayModeTitleId());
	}
	
	/**
	 * Only the title changes here; the value keeps the previous mode's text until AddLocation
	 * calls displayValue.
	 */
	private void NextDisplayMode() {
		mFlightDisplayMode = mFlightDisplayMode.getNext();
		mIvElapsedTime.setTitle(getTitle());
	}
	
	private String getTitle() {
		String title = "";
		switch (mFlightDisplayMode) {
			case ELAPSED:
				title = mCtx.getString(R.string.hud_elapsed_time);
				break;
			case SUNSET:
				title = mCtx.getString(R.string.hud_sunset_time);
				break;
		}
		return title;
	}
	
	public Location getTakeOffLocation() {
		return mTakeOffLocation;
	}

	public void setTakeOffLocation(Location takeOffLocation) {
		// Stores a copy so later changes to the caller's Location object do not move the stored
		// take-off time or position.
		this.mTakeOffLocation = new Location(takeOffLocation);
	}

	public Location getLandingLocation() {
		return mLandingLocation;
	}

	public void setLandingLocation(Location landingLocation) {
		this.mLandingLocation = new Location(landingLocation);
	}

	public void setCurrentLocation(Location currentLocation) {
		this.mCurrentLocation = new Location(currentLocation);
	}

	public Location getCurrentLocation() {
		return mCurrentLocation;
	}

	public void AddLocation(Location location){
		this.mCurrentLocation = new Location(location);
		displayValue();
	}

	/**
	 * Clears only the take-off and landing fixes; the current location and the cached sunset
	 * string are kept.
	 */
	public void reset() {
		mLandingLocation = null;
		mTakeOffLocation = null;
	}

	private void displayValue() {
		String value = "";
		switch (mFlightDisplayMode) {
			case ELAPSED:
				value = TimespanHelper.ToStringTimespan(getElapsedTime());
				break;
			case SUNSET:
				value = getSunsetTime();
				break;
		}
		mIvElapsedTime.setValue(value);
	}

	/**
	 * Location times are in milliseconds, so the result is milliseconds; it stays 0 until both
	 * take-off and landing are set.
	 */
	public long getFlightDuration(){
		if(mTakeOffLocation != null 
				&& mLandingLocation != null)
			return mLandingLocation.getTime()-mTakeOffLocation.getTime();
		return 0L;
	}
	
	/**
	 * A landed flight reports its fixed duration; before landing it counts from take-off to the
	 * latest fix, e.g. take-off at 1,000 ms and current fix at 61,000 ms gives 60,000 ms.
	 */
	public long getElapsedTime() {
		if(mLandingLocation != null){
			return getFlightDuration();
		}
		else if(mTakeOffLocation != null
				&& mCurrentLocation != null)
		{
			return mCurrentLocation.getTime()-mTakeOffLocation.getTime();
		}
		return 0L;
	}
	

	public String getSunsetTime() {
		// The empty string means not yet computed; once filled it is returned on later calls even
		// if the position or date changes, and without a current location the empty string is
		// returned.
		if(mOfficialSunset.length() == 0 && getCurrentLocation() != null){
			com.luckycatlabs.sunrisesunset.dto.Location location = new com.luckycatlabs.sunrisesunset.dto.Location(getCurrentLocation().getLatitude(), getCurrentLocation().getLongitude());
			// Uses the device's default time zone and the current date, so the result is today's
			// local sunset.
			String timeZoneId = TimeZone.getDefault().getID();
			SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(location, timeZoneId);
			Calendar now = Calendar.getInstance();
			mOfficialSunset = calculator.getOfficialSunsetForDate(now);
		}
		return mOfficialSunset;
	}
	
	public float getTakeoffBearing() {
		float bearing = 0.0f;
		if (mCurrentLocation != null && mTakeOffLocation != null) {
			// bearingTo gives degrees east of true north in the range -180 to 180, pointing from
			// the current position back toward take-off.
			bearing = mCurrentLocation.bearingTo(mTakeOffLocation);
		}
		
		// Shifts negative bearings into 0 to 360, e.g. -90 becomes 270.
		if (bearing < 0) {
			bearing += 360;
		}
		
		return bearing;
	}
	
	public enum FlightDisplayMode {
		ELAPSED, SUNSET;

		/**
		 * Indexed by ordinal, so entries must stay in the same order as the enum constants.
		 */
		private static final int[] titleIds = 
				{
				R.string.display_flight_elapsedtime,
				R.string.display_flight_sunset
				};

		public FlightDisplayMode getNext() {
			// Wraps past the last constant, so ELAPSED goes to SUNSET and SUNSET goes back to
			// ELAPSED.
			return values()[(this.ordinal() + 1) % values().length];
		}

		public int getFlightDisplayModeTitleId() {
			return titleIds[this.ordinal()];
		}
	}

	@Override
	public void onClick(InstrumentView instrument) {
		NextDisplayMode();
	}

	@Override
	public void onLongClick(InstrumentView instrument) {
	}

}
