/*
 * Estimates fuel consumed and remaining from elapsed wall-clock time and a configured hourly burn
 * rate, and pushes the results to a fuel gauge view. Settings come from the default shared
 * preferences and are re-read by a change listener, and a new tank quantity restarts the estimate.
 * Callers use startEngine, then call UpdateEstimation periodically while running, and stopEngine
 * to carry the remaining quantity over as the next starting quantity. No estimation happens while
 * fuel management is switched off.
 */
package com.alvoto.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alvoto.interfaces.IInstrumentListener;
import com.alvoto.units.FuelUnit;
import com.alvoto.view.FuelGaugeView;
import com.alvoto.view.InstrumentView;

public class FuelData  implements IInstrumentListener<InstrumentView> {
	private Context mContext;
	private FuelGaugeView mIvFuelGauge;
	private FuelUnit mUnit = FuelUnit.LITER;
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
	private SharedPreferences preferences;

	private boolean mManageFuel;
	/**
	 * Quantity at the start of the current engine run; stopEngine overwrites it with the remaining
	 * estimate.
	 */
	private float mInitialQtyInTank;
	private float mEstimatedRemainingQty;
	private float mEstimatedConsumedQty;
	private float mQtyPerHour;
	/**
	 * Wall-clock time of the previous estimate; 0 means the next UpdateEstimation starts a new
	 * measuring interval.
	 */
	private long lastMeasureMS;
	private boolean mFuelIsLow;
	private float mQtyThreshold ;

	public FuelData(Context context, FuelGaugeView ivFuelGauge) {
		this.mContext = context;
		// The gauge is assigned before ReadPreferences because reading the fuel unit writes it to
		// the gauge.
		this.mIvFuelGauge = ivFuelGauge;
		this.mIvFuelGauge.addInstrumentListener(this);
		ReadPreferences();

		// Until the first estimate, remaining equals the preference quantity and the low-fuel flag
		// stays false.
		mEstimatedRemainingQty = mInitialQtyInTank;
		lastMeasureMS = 0;
		mEstimatedConsumedQty = 0;

		mIvFuelGauge.setTankCapacity(mEstimatedRemainingQty);
		mIvFuelGauge.setRemainingQty(mEstimatedRemainingQty);
		mIvFuelGauge.setRemainingTime(getEstimatedRemaingTime());
		mIvFuelGauge.setLowFuel(mFuelIsLow);
	}

	public String getUnit() {
		return mContext.getString(this.mUnit.getSymbolId());
	}

	public boolean IsFuelManaged() {
		return mManageFuel;
	}

	public void setInitialQtyInTank(float initialQtyInTank) {
		mInitialQtyInTank = initialQtyInTank;
	}

	public float getInitialQtyInTank() {
		return mInitialQtyInTank;
	}

	public float getEstimatedConsumedQty() {
		return mEstimatedConsumedQty;
	}

	public float getEstimatedRemainingQty() {
		return mEstimatedRemainingQty;
	}

	// Milliseconds
	public long getEstimatedRemaingTime() {
		// Remaining divided by the hourly rate gives hours, scaled to milliseconds, e.g. 15 L at
		// 30 L/h is 0.5 h, or 1,800,000 ms.
		return (long) (mEstimatedRemainingQty / mQtyPerHour * 3600000f);
	}

	public boolean IsFuelLow() {
		return mFuelIsLow;
	}

	public void reset() {
		mEstimatedRemainingQty = mInitialQtyInTank;
		lastMeasureMS = 0;
		mEstimatedConsumedQty = 0;
		UpdateDisplay();
	}

	public void startEngine() {
		lastMeasureMS = 0;
		mEstimatedConsumedQty = 0;
		UpdateDisplay();
	}

	public void stopEngine() {
		// Carries the estimate forward so the next run consumes from what is left rather than from
		// the earlier starting quantity.
		mInitialQtyInTank = mEstimatedRemainingQty;
		lastMeasureMS = 0;
		mEstimatedConsumedQty = 0;
	}

	public void UpdateEstimation() {
		if (!mManageFuel)
			return;

		// The first call after reset, start or stop only anchors the interval, so it adds almost
		// no consumption.
		if (lastMeasureMS == 0)
			lastMeasureMS = System.currentTimeMillis();

		long currentMillis = System.currentTimeMillis();
		long timeSpan = currentMillis - lastMeasureMS;
		mFuelIsLow = false;

		// Turns elapsed milliseconds into hours before applying the rate, e.g. 60,000 ms at 30 L/h
		// adds 0.5 L.
		mEstimatedConsumedQty += timeSpan * mQtyPerHour / 3600000f;
		mEstimatedRemainingQty = mInitialQtyInTank - mEstimatedConsumedQty;
		// Clamped so the gauge never shows a negative quantity; the low-fuel flag is then set when
		// the result is below the threshold.
		if (mEstimatedRemainingQty < 0.0f)
			mEstimatedRemainingQty = 0.0f;
		if (mEstimatedRemainingQty < mQtyThreshold) {
			mFuelIsLow = true;
		}

		lastMeasureMS = currentMillis;
		UpdateDisplay();
	}

	private void UpdateDisplay() {
		mIvFuelGauge.setTankCapacity(mInitialQtyInTank);
		mIvFuelGauge.setRemainingQty(mEstimatedRemainingQty);
		mIvFuelGauge.setRemainingTime(getEstimatedRemaingTime());
		mIvFuelGauge.setLowFuel(mFuelIsLow);

		mIvFuelGauge.UpdateGauge();
	}

	////////////////////
	////////Preference
	////////////////////
	private void ReadPreferences() {
		preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

		ReadManageFuel();
		ReadInitialFuelQuantity();
		ReadFuelUnitPerHour();
		ReadWarningThreshold();
		ReadFuelUnitFromPrefs();

		// Now register the listener
		prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			public void onSharedPreferenceChanged(
					SharedPreferences prefs, String key) {
				if (key.equals("fuel_unit_per_hour")) {
					ReadFuelUnitPerHour();
				}
				else if (key.equals("fuel_actual_qty_in_tank")) {
					// A new tank quantity restarts the estimate from that quantity and refreshes
					// the gauge.
					ReadInitialFuelQuantity();
					reset();
					UpdateEstimation();
				}
				else if (key.equals("fuel_warning_threshold")) {
					ReadWarningThreshold();
					UpdateEstimation();
				}
				else if (key.equals("unit_fuel")) {
					ReadFuelUnitFromPrefs();
				}
				else if (key.equals("manage_fuel")) {
					ReadManageFuel();
				}
			}
		};
		preferences.registerOnSharedPreferenceChangeListener(prefListener);
	}

	private void ReadInitialFuelQuantity() {
		try {
			// A stored string that is not a number is ignored, leaving the last value read, or 0
			// if none was read yet.
			mInitialQtyInTank = Float.parseFloat(preferences.getString(
					"fuel_actual_qty_in_tank", "0"));
		} catch (NumberFormatException e) {}
	}

	private void ReadFuelUnitPerHour() {
		try {
			mQtyPerHour = Float.parseFloat(preferences.getString(
					"fuel_unit_per_hour", "0"));
		} catch (NumberFormatException e) {}
	}

	private void ReadWarningThreshold() {
		try {
			mQtyThreshold = Float.parseFloat(preferences.getString(
					"fuel_warning_threshold", "0"));
		} catch (NumberFormatException e) {}
	}

	private void ReadManageFuel() {
		try {
			// A stored value of the wrong type is ignored, keeping the previous setting; an absent
			// key means fuel is managed.
			mManageFuel = preferences.getBoolean("manage_fuel", true);
		} catch (ClassCastException e) {
		}
	}

	private void ReadFuelUnitFromPrefs() {
		mUnit = FuelUnit.forInt(Integer.parseInt(preferences.getString("unit_fuel", "0")));
		mIvFuelGauge.setUnit(getUnit());
	}

	@Override
	public void onClick(InstrumentView instrument) {
	}
	@Override
	public void onLongClick(InstrumentView instrument) {
	}

}
