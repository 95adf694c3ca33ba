/*
 * Drives one altitude instrument view. It keeps the current and maximum altitude in metres, fed by
 * GPS fixes or by barometric pressure, and can subtract a calibration offset. Displayed values are
 * converted to the unit taken from the "unit_altitude" preference, which a listener keeps current.
 * Clicking the instrument switches between showing the instantaneous altitude and the maximum
 * altitude. Each setter of the offset, and each new reading, redraws the value.
 */
package com.alvoto.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.alvoto.R;
import com.alvoto.helpers.BarometerHelper;
import com.alvoto.helpers.ConversionHelper;
import com.alvoto.interfaces.IInstrumentListener;
import com.alvoto.units.AltitudeUnit;
import com.alvoto.view.InstrumentStandardView;
import com.alvoto.view.InstrumentView;

public class AltitudeData implements IInstrumentListener<InstrumentView> {

    /**
     * The position of each constant indexes titleIds and suffixIds, so adding a mode means adding
     * an entry to both arrays in the same position.
     */
    public enum AltitudeDisplayMode {
        INSTANT, MAX;

        private static final int[] titleIds = new int[]{
                R.string.display_altitude_instantaneous,
                R.string.display_altitude_max};

        private static final int[] suffixIds = new int[]{
                R.string.hud_symbol_instant,
                R.string.hud_symbol_max};

        public AltitudeDisplayMode getNext() {
            // The cycle wraps around: MAX has ordinal 1, and (1 + 1) % 2 = 0 gives INSTANT.
            return values()[(ordinal() + 1) % values().length];
        }

        public int getAltitudeDisplayModeTitleId() {
            return AltitudeDisplayMode.titleIds[ordinal()];
        }

        public int getAltitudeDisplayModeSuffixId() {
            return AltitudeDisplayMode.suffixIds[ordinal()];
        }
    }

    private Context mCtx;
    private InstrumentStandardView mIvAltitude;
    private AltitudeUnit mUnit = AltitudeUnit.METER;
    private AltitudeDisplayMode mAltitudeDisplayMode = AltitudeDisplayMode.INSTANT;
    /**
     * Altitude, maximum and offset are all kept in metres and converted only for display.
     */
    private double mGPSAltitudeMeters = 0;
    /**
     * Because the maximum starts at 0, altitudes below zero never raise it.
     */
    private double mGPSMaxAltitudeMeters = 0;
    private double mOffsetAltitudeMeters = 0;
    private boolean mUseOffset = false;
    private SharedPreferences preferences;
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;

    public AltitudeData(Context ctx, InstrumentStandardView view) {
        mCtx = ctx;
        mIvAltitude = view;
        mIvAltitude.addInstrumentListener(this);
        readPreferences();
        updateDisplayedTitle();
        updateDisplayedUnit();
        // Placeholder text until the first altitude arrives.
        mIvAltitude.setValue("----");
    }

    public String getDisplayModeInfo() {
        return mCtx.getString(mAltitudeDisplayMode.getAltitudeDisplayModeTitleId());
    }

    private String getDisplayModeSuffix() {
        return mCtx.getString(mAltitudeDisplayMode.getAltitudeDisplayModeSuffixId());
    }

    // from GPS
    private double getGPSAltitudeMeters() {
        return mGPSAltitudeMeters;
    }

    private double getGPSAltitudeFeet() {
        return mGPSAltitudeMeters * ConversionHelper.factorToFeet;
    }

    public double getGPSMaxAltitudeMeters() {
        return mGPSMaxAltitudeMeters;
    }

    public double getGPSMaxAltitudeFeet() {
        return mGPSMaxAltitudeMeters * ConversionHelper.factorToFeet;
    }

    // Fixed offset
    private double getOffsetAltitudeMeters() {
        return mOffsetAltitudeMeters;
    }

    private double getOffsetAltitudeFeet() {
        return mOffsetAltitudeMeters * ConversionHelper.factorToFeet;
    }

    private void nextDisplayMode() {
        mAltitudeDisplayMode = mAltitudeDisplayMode.getNext();
        updateDisplayedTitle();
    }

    // manage Altitude values and unit
    public String getUnit() {
        return mCtx.getString(mUnit.getSymbolId());
    }

    public double getAltitudeToDisplay() {
        double value = 0.0;

        switch (mAltitudeDisplayMode) {
            case INSTANT:
                if (mUnit == AltitudeUnit.METER) {
                    value = getGPSAltitudeMeters();
                } else {
                    value = getGPSAltitudeFeet();
                }
                break;
            case MAX:
                if (mUnit == AltitudeUnit.METER) {
                    value = getGPSMaxAltitudeMeters();
                } else {
                    value = getGPSMaxAltitudeFeet();
                }
                break;
        }

        if (mUseOffset) {
            // The offset is converted to the display unit before it is subtracted. For example,
            // 1200 m with a 200 m offset shows 1000.
            value -= mUnit == AltitudeUnit.METER ? getOffsetAltitudeMeters() : getOffsetAltitudeFeet();
        }

        return value;
    }

    /**
     * Unlike getAltitudeToDisplay, this ignores the display mode and always uses the maximum.
     */
    public double getMaxAltitude() {
        double value = 0.0;

        if (mUnit == AltitudeUnit.METER) {
            value = getGPSMaxAltitudeMeters();
        } else {
            value = getGPSMaxAltitudeFeet();
        }
        if (mUseOffset) {
            value -= mUnit == AltitudeUnit.METER ? getOffsetAltitudeMeters() : getOffsetAltitudeFeet();
        }

        return value;
    }

    public double getCurrentAltitudeMeters() {
        return mGPSAltitudeMeters;
    }

    public void updateLocation(Location location) {
        if (location.hasAltitude()) {
            double altitude = location.getAltitude();
            // An unchanged altitude neither redraws the view nor touches the maximum.
            if (mGPSAltitudeMeters != altitude) {
                mGPSAltitudeMeters = altitude;
                if (altitude > mGPSMaxAltitudeMeters) {
                    mGPSMaxAltitudeMeters = altitude;
                }
                updateDisplayedValue();
            }
        }
    }

    public void updatePressure(float pressure) {
        // Pressure readings overwrite the same field that GPS fixes write, so whichever source
        // reported last is the value used.
        mGPSAltitudeMeters = BarometerHelper.getAltitudeFromPressure(pressure);
        if (mGPSAltitudeMeters > mGPSMaxAltitudeMeters) {
            mGPSMaxAltitudeMeters = mGPSAltitudeMeters;
        }
        updateDisplayedValue();
    }

    private void updateDisplayedTitle() {
        mIvAltitude.setTitle(mCtx.getString(R.string.hud_altitude) + " " + getDisplayModeSuffix());
    }

    private void updateDisplayedValue() {
        // Rounded to whole units; for example, 1234.6 shows as "1235".
        mIvAltitude.setValue(String.format("%.0f", getAltitudeToDisplay()));
    }

    private void updateDisplayedUnit() {
        mIvAltitude.setUnit(mCtx.getString(mUnit.getSymbolId()));
    }

    /**
     * Picks an offset so that the current reading displays as the given value. For example, GPS at
     * 1500 m with a known 1420 m gives an offset of 80 m. A value entered in feet is first divided
     * back to metres.
     */
    public void setActualAltitudeOrElevation(double altitudeOrElevation) {
        if (mUnit != AltitudeUnit.METER) {
            altitudeOrElevation /= ConversionHelper.factorToFeet;
        }
        mUseOffset = true;
        mOffsetAltitudeMeters = mGPSAltitudeMeters - altitudeOrElevation;
        updateDisplayedValue();
    }

    public void setQNH(double pressure) {
        // The height from pressure is in metres whatever the unit.
        double qnhHeigth = BarometerHelper.getAltitudeFromPressure((float) pressure);
        mUseOffset = true;
        mOffsetAltitudeMeters = qnhHeigth;
        updateDisplayedValue();
    }

    public void setQFE(double pressure) {
        double qfeHeight = BarometerHelper.getAltitudeFromPressure((float) pressure);
        mUseOffset = true;
        // For example, a current altitude of 1500 m and a pressure height of 300 m give an offset
        // of 1200 m. The display then shows 300 now and follows later changes from there.
        mOffsetAltitudeMeters = mGPSAltitudeMeters - qfeHeight;
        updateDisplayedValue();
    }

    public void reset() {
        // Only the maximum is cleared; the current altitude and any offset are kept.
        mGPSMaxAltitudeMeters = 0;
    }

    @Override
    public void onClick(InstrumentView v) {
        nextDisplayMode();
    }

    @Override
    public void onLongClick(InstrumentView v) {
    }

    /**
     * Preferences
     **/

    private void readPreferences() {
        preferences = PreferenceManager.getDefaultSharedPreferences(mCtx);
        readAltitudeUnitFromPrefs();
        prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences
                                                          sharedPreferences, String key) {
                // Only a change to the altitude unit triggers a redraw here.
                if (key.equals("unit_altitude")) {
                    readAltitudeUnitFromPrefs();
                    updateDisplayedUnit();
                    updateDisplayedValue();
                }
            }
        };
        // The listener is held in a field because SharedPreferences keeps its listeners only
        // weakly, and an unreferenced listener could be collected.
        preferences.registerOnSharedPreferenceChangeListener(prefListener);
    }

    private void readAltitudeUnitFromPrefs() {
        // The unit is stored as a string; a value that is not an integer makes parseInt throw
        // NumberFormatException.
        mUnit = AltitudeUnit.forInt(Integer.parseInt(preferences.getString("unit_altitude", "0")));
    }
}
