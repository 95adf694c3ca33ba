/*
 * Drives one temperature instrument view in the same way as its sibling data classes. It registers
 * as the view's click listener, reads the temperature unit from the default shared preferences,
 * and then sets the title, unit label and a placeholder value. Clicking cycles between instant and
 * maximum modes, which only changes the title suffix. A unit preference change refreshes the unit
 * label.
 */
package com.alvoto.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alvoto.R;
import com.alvoto.interfaces.IInstrumentListener;
import com.alvoto.units.TemperatureUnit;
import com.alvoto.view.InstrumentStandardView;
import com.alvoto.view.InstrumentView;

public class EGTemperatureData implements IInstrumentListener<InstrumentView> {

	/**
	 * Titles and suffixes are looked up by ordinal in the two arrays below, so every constant
	 * needs a matching entry in each.
	 */
	public enum TemperatureDisplayMode {
		INSTANT,
		MAX;
		
		private static final int[] titleIds = {
			R.string.display_temperature_instantaneous,
			R.string.display_temperature_max
		};
		private static final int[] suffixIds = {
			R.string.hud_symbol_instant,
			R.string.hud_symbol_max
		};
		
		/**
		 * Modulo over values().length makes the last constant wrap to the first: MAX (1) gives
		 * (1+1)%2 = 0, which is INSTANT.
		 */
		public TemperatureDisplayMode getNext() {
			return values()[(ordinal()+1) % values().length];
		}
		
		public int getTemperatureDisplayModeTitleId() {
			return titleIds[ordinal()];
		}
		public int getTemperatureDisplayModeSuffixId() {
			return suffixIds[ordinal()];
		}
	}
	
	private InstrumentStandardView mIvInstrument;
	/**
	 * Shown until a real value is written to the view.
	 */
	private static String DEFAULT_VALUE = "---";
	
	private TemperatureUnit mUnit = TemperatureUnit.CELSIUS;
	private TemperatureDisplayMode mTemperatureDisplayMode = TemperatureDisplayMode.INSTANT;
	
	// prefs management
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
	private SharedPreferences preferences;
	
	private Context mCtx;

	/**
	 * Preferences are read before the title and unit are drawn, so the first label already
	 * reflects the stored unit and not the CELSIUS default.
	 */
	public EGTemperatureData(Context ctx, InstrumentStandardView ivInstrument) {
		mCtx = ctx;
		mIvInstrument = ivInstrument;
		mIvInstrument.addInstrumentListener(this);
		
		readPreferences();
		
		updateDisplayedTitle();
		updateDisplayedUnit();
		mIvInstrument.setValue(DEFAULT_VALUE);
	}

	public String getDisplayModeInfo() {
		return mCtx.getString(mTemperatureDisplayMode.getTemperatureDisplayModeTitleId());
	}
	public String getDisplayModeSuffix() {
		return mCtx.getString(mTemperatureDisplayMode.getTemperatureDisplayModeSuffixId());
	}
	
	public void nextDisplayMode() {
		mTemperatureDisplayMode = mTemperatureDisplayMode.getNext();
		updateDisplayedTitle();
	}
	public String getUnit() {
		return mCtx.getString(mUnit.getSymbolId());
	}
	
	public void updateDisplayedTitle() {
		// The label resource, a space and the mode suffix together form the title; clicking
		// redraws it with the next suffix.
		mIvInstrument.setTitle(mCtx.getString(R.string.hud_egt) + " " + getDisplayModeSuffix());
	}
	
	public void updateDisplayedValue() {
	}
	
	public void updateDisplayedUnit() {
		mIvInstrument.setUnit(mCtx.getString(mUnit.getSymbolId()));
	}
	
	private void readTemperatureUnitFromPrefs() {
		// A missing key defaults to "0"; a stored string that is not an integer makes
		// Integer.parseInt throw NumberFormatException.
		mUnit = TemperatureUnit.forInt(Integer.parseInt(preferences.getString("unit_temperature", "0")));
	}
	
	
	public void readPreferences() {
		preferences = PreferenceManager.getDefaultSharedPreferences(mCtx);
		
		readTemperatureUnitFromPrefs();
		// Held in a field because SharedPreferences keeps only a weak reference to registered
		// listeners, and an unreferenced one could stop receiving changes.
		prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences prefs,
					String key) {
				// Only the unit key is handled; other preference changes leave the view untouched.
				if (key.equals("unit_temperature")) {
					readTemperatureUnitFromPrefs();

					// new unit => update displayed unit
					updateDisplayedUnit();
				}
			}
		};
		preferences.registerOnSharedPreferenceChangeListener(prefListener);
	}

	@Override
	public void onClick(InstrumentView instrument) {
		// Each tap moves to the next display mode; long presses are ignored.
		nextDisplayMode();
	}
	
	@Override
	public void onLongClick(InstrumentView instrument) {
	}
}
