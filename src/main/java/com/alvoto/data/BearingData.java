/*
 * Shows a bearing on one instrument view, taken either from a location fix or given directly, and
 * ignores clicks on the instrument.
 */
package com.alvoto.data;

import android.content.Context;
import android.location.Location;

import com.alvoto.R;
import com.alvoto.interfaces.IInstrumentListener;
import com.alvoto.view.InstrumentStandardView;
import com.alvoto.view.InstrumentView;

public class BearingData implements IInstrumentListener<InstrumentView> {

	private Context mCtx;
	private InstrumentStandardView mIvBearing;
	private float mBearing;

	public float getBearing() {
		return mBearing;
	}

	public BearingData(Context ctx, InstrumentStandardView view) {
		mCtx = ctx;
		mIvBearing = view;
		mIvBearing.addInstrumentListener(this);
		mIvBearing.setTitle(mCtx.getString(R.string.hud_bearing));
		mIvBearing.setUnit(mCtx.getString(R.string.unit_degree_magnetic));
		// Placeholder text until the first bearing arrives.
		mIvBearing.setValue("---");
	}

	public void UpdateLocation(Location loc) {
		if (loc != null) {
			// A fix without a bearing keeps the previous value and leaves the display as it is.
			if (loc.hasBearing()) {
				mBearing = loc.getBearing();
				mIvBearing.setValue(String.format("%.0f", mBearing));
			}
		}
	}

	public void UpdateBearing(float bearing) {
		mBearing = bearing;
		// Rounded to whole degrees; for example, 359.6 shows as "360".
		mIvBearing.setValue(String.format("%.0f", bearing));
	}


	@Override
	public void onClick(InstrumentView v) {

	}

	@Override
	public void onLongClick(InstrumentView v) {

	}
}
