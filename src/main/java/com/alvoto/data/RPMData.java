/*
 * Drives one RPM instrument view. The constructor registers the object as the view's click
 * listener, then fills in the title, the unit symbol and a placeholder value. Each click moves the
 * display mode to the next one, from INSTANT to MAX and back, and rebuilds the title with that
 * mode's suffix.
 */
package com.alvoto.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

import com.alvoto.R;
import com.alvoto.interfaces.IInstrumentListener;
import com.alvoto.units.EngineSpeedUnit;
import com.alvoto.view.InstrumentStandardView;
import com.alvoto.view.InstrumentView;

public class RPMData implements IInstrumentListener<InstrumentView> {

	public enum RPMDisplayMode {
		INSTANT, MAX;

		/**
		 * Both arrays are indexed by ordinal, so their order must match the constants INSTANT,
		 * MAX. A new constant needs an entry in each array, or its getters throw.
		 */
		private static final int[] titleIds = { R.string.display_rpm_instantaneous, R.string.display_rpm_max };
		private static final int[] suffixIds = { R.string.hud_symbol_instant, R.string.hud_symbol_max };

		public RPMDisplayMode getNext() {
			// The modulo wraps around: from MAX, ordinal (1 + 1) % 2 = 0 gives INSTANT.
			return RPMDisplayMode.values()[(this.ordinal() + 1) % RPMDisplayMode.values().length];
		}

		public int getDisplayModeTitleId() {
			return titleIds[this.ordinal()];
		}

		public int getDisplayModeSuffixId() {
			return suffixIds[this.ordinal()];
		}
	}
	
	private static String DEFAULT_VALUE = "----";
	private EngineSpeedUnit mUnit = EngineSpeedUnit.RPM;
	private RPMDisplayMode mDisplayMode = RPMDisplayMode.INSTANT;
	
	/*Context*/
	private Context mCtx;
	
	/*Preference Management*/
	private SharedPreferences preferences;
	private OnSharedPreferenceChangeListener prefListener;
	
	/*View*/
	private InstrumentStandardView mIvInstrument;
	
	public RPMData(Context ctx, InstrumentStandardView view){
		//Reference
		mCtx = ctx;
		mIvInstrument = view;
		// This registration is what lets a tap reach onClick and cycle the mode.
		mIvInstrument.addInstrumentListener(this);
		//Initial text
		updateDisplayedTitle();
        updateDisplayedUnit();
        // The dashes stay shown until some caller sets a real value.
        mIvInstrument.setValue(DEFAULT_VALUE);
	}
	
    public void updateDisplayedTitle() {
        // The title includes the current mode's suffix, so it must be rebuilt after every mode
        // change.
        mIvInstrument.setTitle(mCtx.getString(R.string.hud_rpm) + " " + getDisplayModeSuffix());
    }
    public void updateDisplayedUnit() {
        mIvInstrument.setUnit(mCtx.getString(mUnit.getSymbolId()));
    }
    public void updateDisplayedValue(){
    }
    public String getDisplayModeInfo() {
        return mCtx.getString(mDisplayMode.getDisplayModeTitleId());
    }
    public String getDisplayModeSuffix() {
        return mCtx.getString(mDisplayMode.getDisplayModeSuffixId());
    }
    public void nextDisplayMode() {
        mDisplayMode = mDisplayMode.getNext();
        updateDisplayedTitle();
    }
    
    /*
	 * ==============================================
	 * IInstrumentListener
	 * ==============================================
	 */
	@Override
	public void onClick(InstrumentView view) {
		nextDisplayMode();
	}
	@Override
	public void onLongClick(InstrumentView view) {
	}
}
