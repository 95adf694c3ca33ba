/*
 * Turns altitude, pressure or ready-made vertical-speed readings into the climb rate shown on a
 * variometer view. Pressure is converted to altitude, and altitudes are timestamped and fed to a
 * linear regression whose slope gives metres per second; providers that already report speed go
 * through updateVerticalSpeed instead. Each update folds the speed into running maximum and
 * minimum values, then redraws the value and sign in the unit read from shared preferences, which
 * a preference listener keeps current. Clicking the view cycles between instantaneous and maximum
 * display.
 */
package com.alvoto.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alvoto.R;
import com.alvoto.helpers.BarometerHelper;
import com.alvoto.helpers.ConversionHelper;
import com.alvoto.helpers.LinearRegression;
import com.alvoto.interfaces.IInstrumentListener;
import com.alvoto.units.VerticalSpeedUnit;
import com.alvoto.varioproviders.AltiVarioProvider;
import com.alvoto.view.InstrumentView;
import com.alvoto.view.VariometerView;

public class VarioData implements IInstrumentListener<InstrumentView> {
    /**
     * titleIds and suffixIds are indexed by ordinal, so both arrays must list entries in the same
     * order as the constants and have one entry per constant.
     */
    public enum VarioDisplayMode {
        INSTANT, MAX;

        private static final int[] titleIds = {
                R.string.display_vario_instantaneous, R.string.display_vario_max
        };

        private static final int[] suffixIds = {
                R.string.hud_symbol_instant, R.string.hud_symbol_max
        };

        /**
         * Wraps around, so INSTANT goes to MAX and MAX goes back to INSTANT.
         */
        public VarioDisplayMode getNext() {
            return values()[(ordinal() + 1) % values().length];
        }

        public int getVarioDisplayModeTitleId() {
            return titleIds[ordinal()];
        }

        public int getVarioDisplayModeSuffixId() {
            return suffixIds[ordinal()];
        }
    }

    private VariometerView mIvVario;

    private Context mCtx;

    private LinearRegression mRegression = new LinearRegression();
    /**
     * Latest vertical speed in metres per second, taken from the regression slope or set directly
     * by updateVerticalSpeed; conversion to the display unit happens only when it is read.
     */
    private float mVerticalSpeedMPS;

    /**
     * Makes computeMaxVerticalSpeed treat the first speed it sees as 0, so that value never enters
     * the max or min.
     */
    private boolean mFirstpass = true;

    /**
     * Regression window in milliseconds, the same unit as the System.currentTimeMillis timestamps
     * used as x values.
     */
    private long mIntegrationPeriod;

    private AltiVarioProvider mVarioProvider = AltiVarioProvider.GPS;
    private VerticalSpeedUnit mUnit = VerticalSpeedUnit.MS;

    private VarioDisplayMode mVarioDisplayMode = VarioDisplayMode.INSTANT;

    /**
     * Both extremes start at 0, so the max never goes below 0 and the min never goes above it.
     */
    private float mMaxVerticalSpeedMpS = 0;
    private float mMinVerticalSpeedMpS = 0;

    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    private SharedPreferences preferences;

    /**
     * mIvVario must be assigned before readPreferences runs, because reading the unit also sets it
     * on the view; the placeholder value then shows until the first update arrives.
     */
    public VarioData(Context ctx, VariometerView ivv) {
        mCtx = ctx;
        mIvVario = ivv;
        mIvVario.addInstrumentListener(this);

        readPreferences();

        mIvVario.setTitle(getTitle());
        mIvVario.setValue("-.-");
        mIvVario.setSign(" ");
        mIvVario.setUnit(mCtx.getString(mUnit.getSymbolId()));
    }

    public AltiVarioProvider getVarioProvider() {
        return mVarioProvider;
    }

    public void setVarioProvider(String providerName) {
        setVarioProvider(providerStringToEnum(providerName));
    }

    /**
     * Chooses the regression span per provider: 2000 ms for GPS and the internal barometer, 3000
     * ms for Flynet and FlightBandit, and 0 for BlueFly and LK8EX1, which report vertical speed
     * themselves.
     */
    public void setVarioProvider(AltiVarioProvider provider) {
        mVarioProvider = provider;

        switch (mVarioProvider) {
            case GPS:
                mIntegrationPeriod = 2000;
                break;
            case INTERNAL_BARO:
                mIntegrationPeriod = 2000;
                break;
            case FLYNET:
            case FLIGHTBANDIT:
                mIntegrationPeriod = 3000;
                break;
            case BLUEFLY:
            case LK8EX1:
                mIntegrationPeriod = 0;
            default:
                break;
        }
        mRegression.setXspan(mIntegrationPeriod);
    }

    public boolean isGPS() {
        return mVarioProvider == AltiVarioProvider.GPS;
    }

    public boolean isInternalBarometer() {
        return mVarioProvider == AltiVarioProvider.INTERNAL_BARO;
    }

    public boolean isFlynet() {
        return mVarioProvider == AltiVarioProvider.FLYNET;
    }

    public boolean isFlightBandit() {
        return mVarioProvider == AltiVarioProvider.FLIGHTBANDIT;
    }

    public boolean isBlueFly() {
        return mVarioProvider == AltiVarioProvider.BLUEFLY;
    }

    public boolean isLK8Ex1() {
        return mVarioProvider == AltiVarioProvider.LK8EX1;
    }

    /**
     * Matching ignores case; null or unrecognised names fall back to GPS, since equalsIgnoreCase
     * returns false for null.
     */
    private AltiVarioProvider providerStringToEnum(String id) {
        AltiVarioProvider res = AltiVarioProvider.GPS;
        if ("gps".equalsIgnoreCase(id)) {
            res = AltiVarioProvider.GPS;
        } else if ("barometer".equalsIgnoreCase(id)) {
            res = AltiVarioProvider.INTERNAL_BARO;
        } else if ("flynet".equalsIgnoreCase(id)) {
            res = AltiVarioProvider.FLYNET;
        } else if ("flightbandit".equalsIgnoreCase(id)) {
            res = AltiVarioProvider.FLIGHTBANDIT;
        } else if ("bluefly".equalsIgnoreCase(id)) {
            res = AltiVarioProvider.BLUEFLY;
        } else if ("lk8ex1".equalsIgnoreCase(id)) {
            res = AltiVarioProvider.LK8EX1;
        }
        return res;
    }

    public boolean isBluetoothRequired() {
        return (mVarioProvider == AltiVarioProvider.FLYNET || mVarioProvider == AltiVarioProvider.FLIGHTBANDIT || mVarioProvider == AltiVarioProvider.BLUEFLY || mVarioProvider == AltiVarioProvider.LK8EX1);
    }

    /**
     * For these two providers updatePressure returns early, and speed arrives through
     * updateVerticalSpeed instead.
     */
    public boolean isVerticalSpeedAvailableFromProvider() {
        return (mVarioProvider == AltiVarioProvider.BLUEFLY || mVarioProvider == AltiVarioProvider.LK8EX1);
    }

    public String getDisplayModeInfo() {
        return mCtx.getString(mVarioDisplayMode.getVarioDisplayModeTitleId());
    }

    private String getDisplayModeSuffix() {
        return mCtx.getString(mVarioDisplayMode.getVarioDisplayModeSuffixId());
    }

    private String getTitle() {
        String suffix = getDisplayModeSuffix();
        return mCtx.getString(R.string.hud_vario) + " " + suffix;
    }

    public String getUnit() {
        return mCtx.getString(mUnit.getSymbolId());
    }

    /**
     * A NaN speed is shown as 0. Magnitude and sign go to separate view fields; m/s and ft/s get
     * one decimal, and any other unit gets none.
     */
    public void updateInstrument() {
        float v = getDisplayedVerticalSpeed();

        if (Float.isNaN(v)) {
            v = 0;
        }

        if (mUnit == VerticalSpeedUnit.MS || mUnit == VerticalSpeedUnit.FPS) {
            mIvVario.setValue(String.format("%.1f", Math.abs(v)));
        } else {
            mIvVario.setValue(String.format("%.0f", Math.abs(v)));
        }

        // The ±0.05 dead band, applied in whatever unit is displayed, keeps values that format to
        // 0.0 from showing a sign; for example, -0.04 shows as 0.0 with a blank sign.
        if (v >= 0.05) {
            mIvVario.setSign("+");
        } else if (v <= -0.05) {
            mIvVario.setSign("-");
        } else {
            mIvVario.setSign(" ");
        }
    }

    /**
     * Timestamps are in milliseconds, so the slope is in metres per millisecond and is scaled by
     * 1000: a 2 m rise over 1000 ms gives a slope of 0.002, which is 2.0 m/s. If getSlope throws
     * ArithmeticException, the speed becomes 0.
     */
    public void updateAltitude(float altMeters) {
        long pointDate = System.currentTimeMillis();
        mRegression.addSample(pointDate, altMeters);
        try {
            // y = mx + b
            float m = (float) mRegression.getSlope();
            mVerticalSpeedMPS = 1000 * m;
        } catch (ArithmeticException ignored) {
            mVerticalSpeedMPS = 0;
        }

        computeMaxVerticalSpeed();
        updateInstrument();
    }

    /**
     * Pressure in millibars becomes altitude through BarometerHelper before it enters the
     * regression. A zero reading is dropped, because the formula would map it to 44330 m.
     */
    public void updatePressure(float pressure) {
        if (isVerticalSpeedAvailableFromProvider()) {
            // No op.
            return;
        }

        if (pressure == 0) {
            return;
        }
        float altMeters = BarometerHelper.getAltitudeFromPressure(pressure);
        updateAltitude(altMeters);
    }

    /**
     * Skips the regression entirely, so the integration period has no effect on this path.
     */
    public void updateVerticalSpeed(float vitMS) {
        mVerticalSpeedMPS = vitMS;
        computeMaxVerticalSpeed();
        updateInstrument();
    }

    private float getDisplayedVerticalSpeed() {
        float res = 0;
        switch (mVarioDisplayMode) {
            case INSTANT:
                res = getVerticalSpeed();
                break;
            case MAX:
                res = getMaxVerticalSpeed();
                break;
        }

        return res;
    }

    /**
     * Converts the stored m/s value to the current unit; a unit other than MS, FPM or FPS yields
     * 0.
     */
    public float getVerticalSpeed() {
        float speed = 0.0F;
        if (mUnit == VerticalSpeedUnit.MS) {
            speed = getVerticalSpeedMPS();
        } else if (mUnit == VerticalSpeedUnit.FPM) {
            speed = getVerticalSpeedFPM();
        } else if (mUnit == VerticalSpeedUnit.FPS) {
            speed = getVerticalSpeedFPS();
        }

        return speed;
    }

    public float getVerticalSpeedFPM() {
        return mVerticalSpeedMPS * ConversionHelper.factorToFeetPerMinute;
    }

    public float getVerticalSpeedFPS() {
        return mVerticalSpeedMPS * ConversionHelper.factorToFeetPerSecond;
    }

    public float getVerticalSpeedMPS() {
        return mVerticalSpeedMPS;
    }

    /**
     * Works in m/s regardless of the display unit, and counts NaN as 0.
     */
    private void computeMaxVerticalSpeed() {

        float v = 0;
        if (mFirstpass) {
            mFirstpass = false;
            v = 0;
        } else {
            v = mVerticalSpeedMPS;
        }

        // Ignore NaN values
        if (Float.isNaN(v)) {
            v = 0.0F;
        }

        if (v > mMaxVerticalSpeedMpS) {
            mMaxVerticalSpeedMpS = v;
        }

        if (v < mMinVerticalSpeedMpS) {
            mMinVerticalSpeedMpS = v;
        }
    }

    /**
     * Uses the same unit dispatch as getVerticalSpeed, applied to the stored maximum.
     */
    public float getMaxVerticalSpeed() {
        float v = 0.0F;
        if (mUnit == VerticalSpeedUnit.MS) {
            v = getMaxVerticalSpeedMPS();
        } else if (mUnit == VerticalSpeedUnit.FPM) {
            v = getMaxVerticalSpeedFPM();
        } else if (mUnit == VerticalSpeedUnit.FPS) {
            v = getMaxVerticalSpeedFPS();
        }

        return v;
    }

    public float getMaxVerticalSpeedMPS() {
        return mMaxVerticalSpeedMpS;
    }

    public float getMaxVerticalSpeedFPS() {
        return mMaxVerticalSpeedMpS * ConversionHelper.factorToFeetPerSecond;
    }

    public float getMaxVerticalSpeedFPM() {
        return mMaxVerticalSpeedMpS * ConversionHelper.factorToFeetPerMinute;
    }

    public float getMinVerticalSpeed() {
        float v = 0.0F;
        if (mUnit == VerticalSpeedUnit.MS) {
            v = getMinVerticalSpeedMPS();
        } else if (mUnit == VerticalSpeedUnit.FPM) {
            v = getMinVerticalSpeedFPM();
        } else if (mUnit == VerticalSpeedUnit.FPS) {
            v = getMinVerticalSpeedFPS();
        }

        return v;
    }

    public float getMinVerticalSpeedMPS() {
        return mMinVerticalSpeedMpS;
    }

    public float getMinVerticalSpeedFPS() {
        return mMinVerticalSpeedMpS * ConversionHelper.factorToFeetPerSecond;
    }

    public float getMinVerticalSpeedFPM() {
        return mMinVerticalSpeedMpS * ConversionHelper.factorToFeetPerMinute;
    }

    /**
     * The title is rebuilt so its suffix shows the new mode; the value itself changes on the next
     * sample.
     */
    private void nextDisplayMode() {
        mVarioDisplayMode = mVarioDisplayMode.getNext();
        mIvVario.setTitle(getTitle());
    }

    @Override
    public void onClick(InstrumentView iv) {
        nextDisplayMode();
    }

    @Override
    public void onLongClick(InstrumentView iv) {
        // No-op
    }

    /**
     * The listener is kept in a field because SharedPreferences holds registered listeners only
     * weakly, so a listener held in a local variable could be collected and stop firing.
     */
    private void readPreferences() {
        preferences = PreferenceManager.getDefaultSharedPreferences(mCtx);
        readVarioUnitFromPrefs();

        prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                if (key.equals("unit_vario")) {
                    readVarioUnitFromPrefs();
                }
            }
        };

        preferences.registerOnSharedPreferenceChangeListener(prefListener);
    }

    /**
     * The unit is stored as a numeric string with default "0"; a non-numeric value makes
     * Integer.parseInt throw NumberFormatException.
     */
    private void readVarioUnitFromPrefs() {
        String value = preferences.getString("unit_vario", "0");
        mUnit = VerticalSpeedUnit.forInt(Integer.parseInt(value));
        mIvVario.setUnit(mCtx.getString(mUnit.getSymbolId()));
    }
}
