/*
 * Accumulates distance travelled from successive location fixes and shows it on an instrument
 * view, in the unit chosen in shared preferences. Each addLocation adds the straight-line distance
 * from the previous fix, stores a copy of the new fix in a sample list and refreshes the value.
 * reset clears the total, the list and the previous fix. The running total is kept in metres, as
 * returned by distanceTo, and is converted on read through ConversionHelper factors. A preference
 * listener keeps the unit label current.
 */
package com.alvoto.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.alvoto.R;
import com.alvoto.helpers.ConversionHelper;
import com.alvoto.interfaces.IInstrumentListener;
import com.alvoto.units.DistanceUnit;
import com.alvoto.view.InstrumentStandardView;
import com.alvoto.view.InstrumentView;

import java.util.LinkedList;
import java.util.List;

public class DistanceData implements IInstrumentListener<InstrumentView> {
	
	// prefs properties
	private DistanceUnit mUnit = DistanceUnit.KM;
	
	// displayed instruments
	private InstrumentStandardView mIvDistance;
	
	private Context mCtx;
	
	// prefs management
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
	private SharedPreferences preferences;
	
	/**
	 * Grows by one per addLocation and is emptied only by reset; getLocationSamples hands out this
	 * live list itself.
	 */
	private List<Location> mLocationSamples;
	private double mDistanceM;
	
	/**
	 * Previous fix; null means the next fix starts a new track with no added distance.
	 */
	private Location mCurrentLocation;
	
	public DistanceData(Context ctx, InstrumentStandardView ivDistance) {
		mCtx = ctx;
		
		mIvDistance = ivDistance;
		ivDistance.addInstrumentListener(this);
		
		readPreferences();
		mIvDistance.setTitle(getTitle());
		mIvDistance.setUnit(mCtx.getString(mUnit.getSymbolId()));
		mIvDistance.setValue("----");

		mLocationSamples = new LinkedList<Location>();
		mDistanceM = 0;
	}
	
	public int getNbLocationSamples() {
		return mLocationSamples.size();
	}
	public List<Location> getLocationSamples() {
		return mLocationSamples;
	}
	public Location getCurrentLocation() {
		return mCurrentLocation;
	}
	
	public long getDistanceTraveledM() {
		return (long) mDistanceM;
	}
	
	public double getDistanceTraveledKM() {
		return (float)mDistanceM / ConversionHelper.factorToKM;
	}
	
	public double getDistanceTraveledMI() {
		return mDistanceM / ConversionHelper.factorToMile;
	}
	
	public double getDistanceTraveledNM() {
		return mDistanceM / ConversionHelper.factorToNM;
	}
	
	/**
	 * Returns 0 when the unit matches none of the three branches.
	 */
	public double getDistanceTraveled() {
		if (mUnit == DistanceUnit.KM) {
			return getDistanceTraveledKM();
		} else if (mUnit == DistanceUnit.MILE) {
			return getDistanceTraveledMI();
		} else if (mUnit == DistanceUnit.NM) {
			return getDistanceTraveledNM();
		}
		return 0.;
	}
	
	public String getUnit() {
		return mCtx.getString(mUnit.getSymbolId());
	}
	
	private String getTitle() {
		return mCtx.getString(R.string.hud_distance);
	}
	
	public void addLocation(Location latestLocation) {
		
		//first time, set it to the lastLocation
		if (mCurrentLocation == null)
			mCurrentLocation = new Location(latestLocation);
		
		// On the first fix, mCurrentLocation was just copied from it, so the added distance is 0;
		// fixes A, B, C therefore add 0, then A to B, then B to C.
		float distance = mCurrentLocation.distanceTo(latestLocation);
		mDistanceM += distance;
		
		// A copy is stored, so later changes to the caller's Location object do not alter the
		// stored sample or the next leg.
		mCurrentLocation = new Location(latestLocation);
		mLocationSamples.add(mCurrentLocation);
		updateDisplay();
	}
	
	private void readPreferences() {
		
		preferences = PreferenceManager.getDefaultSharedPreferences(mCtx);
		
		// distance
		readDistanceUnitFromPrefs();
		prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
				// Only the unit label is refreshed; the displayed number stays in the old unit
				// until the next addLocation or reset.
				if (key.equals("unit_distance")) {
					readDistanceUnitFromPrefs();
					
					// new unit => update displayed unit
					mIvDistance.setUnit(mCtx.getString(mUnit.getSymbolId()));
				}
			}
		};
		// The field keeps the listener strongly reachable, because SharedPreferences references
		// registered listeners only weakly.
		preferences.registerOnSharedPreferenceChangeListener(prefListener);
	}
	
	private void readDistanceUnitFromPrefs() {
		mUnit = DistanceUnit.forInt(Integer.parseInt(preferences.getString("unit_distance", "0")));
	}
	
	/**
	 * After a reset the next fix is treated as a first fix, so no leg is counted across the reset.
	 */
	public void reset() {
		mCurrentLocation = null;
		mDistanceM = 0;
		mLocationSamples.clear();
		updateDisplay();
	}
	
	private void updateDisplay() {
		// One decimal in the default locale, using whichever unit is current.
		mIvDistance.setValue(String.format("%.1f", getDistanceTraveled()));
	}
	
	/**
	 * Converts a single leg to the current unit; the KM factor is the starting value, so an
	 * unmatched unit is treated as kilometres.
	 */
	public float getDistanceBetween(Location l1, Location l2) {
		float distance = l1.distanceTo(l2);
		float unitFactor = ConversionHelper.factorToKM;
		if (mUnit == DistanceUnit.KM) {
			unitFactor = ConversionHelper.factorToKM;
		} else if (mUnit == DistanceUnit.MILE) {
			unitFactor = ConversionHelper.factorToMile;
		} else if (mUnit == DistanceUnit.NM) {
			unitFactor = ConversionHelper.factorToNM;
		}
		return distance / unitFactor;
	}

	@Override
	public void onClick(InstrumentView instrument) {
	}
	
	@Override
	public void onLongClick(InstrumentView instrument) {
	}
}
