/*
 * Estimates height above the ground below the aircraft. While the elevation preference is on, it
 * asks a remote elevation service every 30 seconds for the ground level at the latest known
 * position. It subtracts that ground level from the altitude reported by AltitudeData. Before
 * SpeedData reports the in-flight phase, each reply only recalibrates the offset between that
 * altitude and the ground. In flight, the same offset is removed, the result is clamped at zero
 * and its maximum is tracked. The view shows instant or maximum height in metres or feet, and
 * preference listeners restart the polling or redraw the unit.
 */
package com.alvoto.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvoto.R;
import com.alvoto.helpers.ConversionHelper;
import com.alvoto.interfaces.IInstrumentListener;
import com.alvoto.units.ElevationUnit;
import com.alvoto.view.InstrumentStandardView;
import com.alvoto.view.InstrumentView;
import com.alvoto.web.HTTPRequest;

import java.util.Locale;

public class ElevationData implements IInstrumentListener<InstrumentView> {
    private static final String TAG = ElevationData.class.getSimpleName();

    public enum ElevationDisplayMode {
        INSTANT,
        MAX;

        private static final int[] titleIds = {
                R.string.display_elevation_instantaneous,
                R.string.display_elevation_max
        };
        private static final int[] suffixIds = {
                R.string.hud_symbol_instant,
                R.string.hud_symbol_max
        };

        public ElevationDisplayMode getNext() {
            return values()[(ordinal() + 1) % values().length];
        }

        public int getElevationDisplayModeTitleId() {
            return titleIds[ordinal()];
        }

        public int getElevationDisplayModeSuffixId() {
            return suffixIds[ordinal()];
        }
    }

    private InstrumentStandardView mIvElevation;

    private ElevationUnit mUnit = ElevationUnit.METER;
    private ElevationDisplayMode mElevationDisplayMode = ElevationDisplayMode.INSTANT;

    /**
     * Computed height above ground in metres; it stays 0 until a reply arrives during flight.
     */
    private double mElevationMeters = 0;
    private double mMaxElevationMeters = 0;
    /**
     * Ground level returned by the most recent successful reply, in metres.
     */
    private double mActualLatLonElevationMeters = 0;
    /**
     * Altitude minus ground level, captured on every reply received before flight, so a constant
     * gap between the altitude reading and the ground is cancelled out in flight.
     */
    private double mDeltaAtTakeOff = 0;

    /**
     * Mirrors the display_elevation preference; startElevationUpdates starts polling only when it
     * is true.
     */
    private boolean mElevationManaged;

    // prefs management
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    private SharedPreferences preferences;

    private Context mCtx;

    private Location mCurrentLocation;
    private AltitudeData mAltitudeData;
    private SpeedData mSpeedData;

    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs
     * this object, which must have one.
     */
    public Handler mGetElevationHandler = new Handler();
    private Runnable mStartGetElevation = new Runnable() {
        @Override
        public void run() {
            if (mCurrentLocation != null) {
                sendAndRequestResponse(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            }
            // Reposts itself whether or not a location is known, so polling continues every 30 s
            // until stopElevationUpdates removes it; with no location, that cycle just skips the
            // request.
            mGetElevationHandler.postDelayed(this, 30 * 1000); // 30 sec

        }
    };

    public ElevationData(Context ctx, InstrumentStandardView ivElevation, AltitudeData alt_data, SpeedData speed_data) {
        mCtx = ctx;
        mAltitudeData = alt_data;
        mSpeedData = speed_data;

        mIvElevation = ivElevation;
        ivElevation.addInstrumentListener(this);

        readPreferences();

        updateDisplayedTitle();
        updateDisplayedUnit();
        mIvElevation.setValue("----");
    }

    public String getDisplayModeInfo() {
        return mCtx.getString(mElevationDisplayMode.getElevationDisplayModeTitleId());
    }

    private String getDisplayModeSuffix() {
        return mCtx.getString(mElevationDisplayMode.getElevationDisplayModeSuffixId());
    }

    // Elevation meters
    private double getElevationMeters() {
        return mElevationMeters;
    }

    // Elevation feet
    private double getElevationFeet() {
        return mElevationMeters * ConversionHelper.factorToFeet;
    }

    // Max elevation in meters
    public double getMaxElevationMeters() {
        return mMaxElevationMeters;
    }

    // Max elevation in feet
    public double getMaxElevationFeet() {
        return mMaxElevationMeters * ConversionHelper.factorToFeet;
    }

    /**
     * Removing pending callbacks first means repeated calls never run two polling loops; when the
     * preference is off, the call only stops polling. The first request is posted immediately, not
     * after 30 s.
     */
    public void startElevationUpdates() {
        mGetElevationHandler.removeCallbacks(mStartGetElevation);

        if (mElevationManaged) {
            mGetElevationHandler.post(mStartGetElevation);

            Log.d(TAG, "Start Elevation Updates");
        }
    }

    public void stopElevationUpdates() {
        mGetElevationHandler.removeCallbacks(mStartGetElevation);

        Log.d(TAG, "Stop Elevation Updates");
    }

    private void updateDisplayedTitle() {
        mIvElevation.setTitle(mCtx.getString(R.string.hud_elevation) + " "
                + getDisplayModeSuffix());
    }

    private void updateDisplayedValue() {
        // Rounded to whole units, so 812.6 shows as "813".
        mIvElevation.setValue(String.format("%.0f", getElevationToDisplay()));
    }

    private void updateDisplayedUnit() {
        mIvElevation.setUnit(mCtx.getString(mUnit.getSymbolId()));
    }

    /**
     * Any unit other than METER is shown in feet.
     */
    public double getElevationToDisplay() {
        double elevation = 0;
        switch (mElevationDisplayMode) {
            case INSTANT:
                if (mUnit == ElevationUnit.METER)
                    elevation = getElevationMeters();
                else
                    elevation = getElevationFeet();
                break;

            case MAX:
                if (mUnit == ElevationUnit.METER)
                    elevation = getMaxElevationMeters();
                else
                    elevation = getMaxElevationFeet();
                break;
        }
        return elevation;
    }

    private void nextDisplayMode() {
        mElevationDisplayMode = mElevationDisplayMode.getNext();
        updateDisplayedTitle();
    }

    public void updateLocation(Location location) {
        // The caller's object is stored as is; the next poll reads its latitude and longitude.
        mCurrentLocation = location;
    }

    private void sendAndRequestResponse(double lat, double lon) {

        // Locale.US forces a dot as the decimal separator in the query, whatever the device
        // locale.
        String getURL = String.format(Locale.US, "https://elevation.racemap.com/api?lat=%f&lng=%f", lat, lon);

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                getURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A body that is not a plain number throws NumberFormatException and is caught
                    // below, leaving every value and the display unchanged.
                    mActualLatLonElevationMeters = Float.parseFloat(response);

                    // Worked example: on the ground, an altitude of 520 m over a ground level of
                    // 500 m sets the offset to 20. In flight, 1520 m over a ground level of 700 m
                    // then gives 1520 - 20 - 700 = 800 m.
                    if (mSpeedData.getFlyPhase() != FlightData.FlightPhase.IN_FLIGHT) { // Before TakeOff
                        mDeltaAtTakeOff =  mAltitudeData.getCurrentAltitudeMeters() - mActualLatLonElevationMeters;
                        mElevationMeters = 0;
                    }
                    else { // Running
                        mElevationMeters = mAltitudeData.getCurrentAltitudeMeters() - mDeltaAtTakeOff - mActualLatLonElevationMeters;
                        // Negative results are clamped to 0, so neither the display nor the
                        // maximum goes below ground.
                        if (mElevationMeters < 0) mElevationMeters = 0;
                    }
                    // The maximum is updated from the clamped value, so pre-flight replies, which
                    // set 0, never raise it above its start of 0.
                    if (mElevationMeters > mMaxElevationMeters) mMaxElevationMeters = mElevationMeters;
                    updateDisplayedValue();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; the next scheduled poll sends a fresh request.
                Log.i(TAG, "Error :" + error.toString());
            }
        });

        // Every request goes through the shared queue obtained with the application context.
        HTTPRequest.getInstance(mCtx.getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void readPreferences() {

        preferences = PreferenceManager.getDefaultSharedPreferences(mCtx);

        readElevationUnitFromPrefs();
        readManageElevationFromPrefs();

        prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs,
                                                  String key) {
                if (key.equals("unit_elevation")) {
                    readElevationUnitFromPrefs();

                    // new unit => update displayed unit
                    updateDisplayedUnit();
                    // The value is redrawn as well, because the same stored metres are converted
                    // afresh to the new unit.
                    updateDisplayedValue();

                } else if (key.equals("display_elevation")) {
                    readManageElevationFromPrefs();
                    // Restarting applies the new flag: enabling starts polling at once, and
                    // disabling leaves it cancelled.
                    startElevationUpdates();
                }
            }
        };
        // The field keeps the listener reachable, since SharedPreferences references registered
        // listeners only weakly.
        preferences.registerOnSharedPreferenceChangeListener(prefListener);
    }

    private void readElevationUnitFromPrefs() {
        mUnit = ElevationUnit.forInt(Integer.parseInt(preferences.getString("unit_elevation", "0")));
    }

    private void readManageElevationFromPrefs() {
        // Defaults to false, so polling stays off until the preference is enabled.
        mElevationManaged = preferences.getBoolean("display_elevation", false);
    }

    @Override
    public void onClick(InstrumentView instrument) {
        // A tap toggles between instant and maximum height; long presses are ignored.
        nextDisplayMode();
    }

    @Override
    public void onLongClick(InstrumentView instrument) {
    }
}
