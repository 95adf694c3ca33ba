/*
 * Tracks a filtered g-force reading and its running maximum and shows one of them on an instrument
 * view. It also holds a bearing value that is only stored and returned. Each updateG sample passes
 * through the IIR filter, may raise the peak, and reformats the view for the current display mode.
 * A click toggles between instant and maximum and retitles the view. resetGMax returns the peak to
 * the 1 g resting baseline.
 */
package com.alvoto.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvoto.R;
import com.alvoto.helpers.IIRFilter;
import com.alvoto.interfaces.IInstrumentListener;
import com.alvoto.view.InstrumentStandardView;
import com.alvoto.view.InstrumentView;

public class CompassData implements IInstrumentListener<InstrumentView> {

	public enum GForceDisplayMode {
		INSTANT,
		MAX;
		
		private static final int[] titleIds = {
			R.string.display_g_instantaneous, 
			R.string.display_g_max
		};
		private static final int[] suffixIds = {
			R.string.hud_symbol_instant,
			R.string.hud_symbol_max
		};
		
		/**
		 * Private, so only a click on the view changes the mode; it wraps INSTANT to MAX and back.
		 */
		private GForceDisplayMode getNext() {
			return values()[(ordinal()+1) % values().length];
		}
		
		public int getGForceDisplayModeTitleId() {
			return titleIds[ordinal()];
		}
		public int getGForceDisplayModeSuffixId() {
			return suffixIds[ordinal()];
		}
	}
	
	private InstrumentStandardView mIvGForce;
	
	private double mBearing;  //from the compass
	
	private IIRFilter mGravityFilter = new IIRFilter();
	
	private GForceDisplayMode mGForceDisplayMode = GForceDisplayMode.INSTANT;
	private double mGForce = 1; // one G at rest
	/**
	 * Starts at 1 rather than 0, so the peak never reads below resting gravity, even before any
	 * sample arrives.
	 */
	private double mMaxGForce = 1;
	
	// prefs management
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
	private SharedPreferences preferences;
	
	private Context mCtx;

	public CompassData(Context ctx, InstrumentStandardView ivGForce) {
		mCtx = ctx;
		mIvGForce = ivGForce;
		mIvGForce.addInstrumentListener(this);
		
		// Set before any sample arrives, so the first updateG already uses this damping factor.
		mGravityFilter.setDampingFactor(0.4f);
		
		mIvGForce.setTitle(getTitle());
		mIvGForce.setUnit(" ");
		mIvGForce.setValue("-.-");
	}

	public String getDisplayModeInfo() {
		return mCtx.getString(mGForceDisplayMode.getGForceDisplayModeTitleId());
	}
	private String getDisplayModeSuffix() {
		return mCtx.getString(mGForceDisplayMode.getGForceDisplayModeSuffixId());
	}
	
	public double getBearing() {
        return mBearing;
    }
	
	public void setBearing(double mBearing) {
        this.mBearing = mBearing;
    }
	
	public double getInstantGForce() {
		return mGForce;
	}
	public double getMaxGForce() {
		return mMaxGForce;
	}
	
	public double getGForce() {
		if (mGForceDisplayMode == GForceDisplayMode.INSTANT) {
			return getInstantGForce();
		} else {
			return getMaxGForce();
		}
	}
	
	private void nextDisplayMode() {
		mGForceDisplayMode = mGForceDisplayMode.getNext();
		mIvGForce.setTitle(getTitle());
	}
	
	private String getTitle() {
		String symbol = getDisplayModeSuffix();
		return mCtx.getString(R.string.hud_g) + " " + symbol;
	}
	
	public void updateG(float gForce) {
		mGravityFilter.addSample(gForce);
		mGForce = mGravityFilter.get();
		// The peak is taken from the filtered value, not the raw sample passed in.
		if (mGForce > mMaxGForce) {
			mMaxGForce = mGForce;
		}
		// One decimal in the default locale, so 1.26 shows as "1.3"; in MAX mode the peak is shown
		// even when the current value is lower.
		mIvGForce.setValue(String.format("%.1f", getGForce()));
	}
	
	public void resetGMax() {
		// Only the stored peak changes; the view keeps its old text until the next updateG.
		mMaxGForce = 1;
	}
	
	@Override
	public void onClick(InstrumentView instrument) {
		nextDisplayMode();				
	}
	
	@Override
	public void onLongClick(InstrumentView instrument) {
	}
}
