/*
 * Shows the latest GPS position as formatted latitude and longitude on a location view, using a
 * coordinate format read from the default shared preferences. Each UpdateLocation stores a copy of
 * the fix and redraws, and a change to the format preference re-reads it and redraws the current
 * position.
 */
package com.alvoto.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.ns31.commons.helpers.GeoHelper;
import com.alvoto.view.LocationView;

public class LocationData {
	private Context mCtx;
	private LocationView mIvLocationView;
	private Location mCurrentLocation = null;
	private GeoHelper.GPSFormat mFormat = GeoHelper.GPSFormat.DECIMAL;
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
	private SharedPreferences preferences;

	public LocationData(Context mContext, LocationView mIvLocationView) {
		this.mCtx = mContext;
		// Preferences are read before the view is assigned, since only the context is needed for
		// that; the first redraw follows once the view is set.
		readPreferences();
		this.mIvLocationView = mIvLocationView;
		UpdateDisplay();
	}

	public Location getCurrentLocation() {
		return mCurrentLocation;
	}

	public void UpdateLocation(Location location) {
		mCurrentLocation = new Location(location);
		UpdateDisplay();
	}

	private void UpdateDisplay() {
		if (mCurrentLocation != null) {
			String latitude = GeoHelper.GPSCoordinateToString(
					mCurrentLocation.getLatitude(), true, mFormat, false);
			String longitude = GeoHelper.GPSCoordinateToString(
					mCurrentLocation.getLongitude(), false, mFormat, false);

			// Coordinates are written only while the view is on screen; a hidden view keeps its
			// old text until an update arrives while it is shown.
			if (mIvLocationView.isShown()) {
				mIvLocationView.setLatitude(latitude);
				mIvLocationView.setLongitude(longitude);
			}
		} else {
			// With no fix yet, both fields show the format's symbol as a placeholder.
			String symbol = mCtx.getString(mFormat.getSymbolId());
			mIvLocationView.setLatitude(symbol);
			mIvLocationView.setLongitude(symbol);
		}
	}

	////////////////////
	////////Preference
	////////////////////
	private void readPreferences() {
		preferences = PreferenceManager.getDefaultSharedPreferences(mCtx);	        
		ReadGPSFormatFromPrefs();

		// Now register the listener
		prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			public void onSharedPreferenceChanged(
					SharedPreferences prefs, String key) {
				if (key.equals("format_gps")) {
					ReadGPSFormatFromPrefs();
					UpdateDisplay();
				}
			}
		};
		preferences.registerOnSharedPreferenceChangeListener(prefListener);
	}

	private void ReadGPSFormatFromPrefs() {
		// The format is stored as a numeric string and mapped through forInt, with 0 used when the
		// key is unset.
		this.mFormat = GeoHelper.GPSFormat.forInt(Integer
				.parseInt(preferences.getString("format_gps", "0")));
	}

}
