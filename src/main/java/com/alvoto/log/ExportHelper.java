/*
 * Base for flight-log exporters. The constructor copies flight, distance, altitude, speed, fuel
 * and vario statistics and the location samples into fields. It also reads the identification and
 * the pilot name from the default shared preferences. A registered listener refreshes those two
 * values when their keys change, so a later createFile call in a subclass sees the current
 * settings. Subclasses supply createFile and any date formats it needs.
 */
package com.alvoto.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.alvoto.R;
import com.alvoto.data.AltitudeData;
import com.alvoto.data.DistanceData;
import com.alvoto.data.FlightData;
import com.alvoto.data.FuelData;
import com.alvoto.data.SpeedData;
import com.alvoto.data.VarioData;

import java.text.SimpleDateFormat;
import java.util.List;

public abstract class ExportHelper
{
	protected Context mCtx;
    protected SharedPreferences preferences;
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly. Without
     * this reference the listener could be garbage-collected and stop updating.
     */
    protected SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    protected String mPPGId;
    protected String mPilotsName;

    protected Location mTakeOffLocation;
    protected Location mLandingLocation;
    /**
     * The list returned by getLocationSamples is stored as is, and exporters walk it in order as
     * the track.
     */
    protected List<Location> mLocations;

    protected double mDistanceM;
    protected double mDistance;
    protected String mDistanceUnit;
    protected double mMaxAltitude;
    protected String mAltitudeUnit;
    protected double mMaxSpeed;
    protected double mAverageSpeed;
    protected String mSpeedUnit;
    protected double mMaxVario;
    protected double mMinVario;
    protected String mVarioUnit;
    protected long mFlightDuration;
    protected float mConsumedQty;
    protected String mFuelUnit;

    protected String mVersion;

    protected String mLandingDate;
    protected String mTakeoffDate;

    protected SimpleDateFormat sdfDescrip;
    protected SimpleDateFormat sdfTZ;


	public ExportHelper(Context aContext, FlightData aFlightData, DistanceData aDistanceData,
                        AltitudeData anAltitudeData, SpeedData aSpeedData, FuelData aFuelData,
                        VarioData aVarioData, String aVersionNumber)
	{
		mCtx = aContext;

        // This call runs before the statistics below are assigned. In a subclass it also runs
        // before that subclass's own constructor body, so an override must not rely on any of
        // those fields.
        readPreferences();

        // The numeric statistics are captured once here, so a later export from this instance
        // reports the values as they were at construction.
        mTakeOffLocation = aFlightData.getTakeOffLocation();
        mLandingLocation = aFlightData.getLandingLocation();
        mLocations = aDistanceData.getLocationSamples();
        mDistanceM = aDistanceData.getDistanceTraveledM();
        mDistance = aDistanceData.getDistanceTraveled();
        mDistanceUnit = aDistanceData.getUnit();
        mMaxAltitude = anAltitudeData.getMaxAltitude();
        mAltitudeUnit = anAltitudeData.getUnit();
        mMaxSpeed = aSpeedData.getMaxGPSSpeed();
        mAverageSpeed = aSpeedData.getAverageGPSSpeed();
        mSpeedUnit = aSpeedData.getUnit();
        mMaxVario = aVarioData.getMaxVerticalSpeed();
        mMinVario = aVarioData.getMinVerticalSpeed();
        mVarioUnit = aVarioData.getUnit();
        mFlightDuration = aFlightData.getFlightDuration();
        mConsumedQty = aFuelData.getEstimatedConsumedQty();
        mFuelUnit = aFuelData.getUnit();

        mVersion = aVersionNumber;
	}

	public abstract boolean createFile();

    protected void readPreferences()
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(mCtx);
        readPPGId();
        readPilotsName();
        prefListener = new SharedPreferences.OnSharedPreferenceChangeListener()
        {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
            {
                // Only the two keys read at construction are handled; any other preference change
                // is ignored.
                if (key.equals("identification"))
                {
                    readPPGId();
                }
                else if (key.equals("pilot_name"))
                {
                    readPilotsName();
                }
            }
        };
        preferences.registerOnSharedPreferenceChangeListener(prefListener);
    }

    protected void readPPGId()
    {
        // Falls back to the string resource default when the key is absent.
        mPPGId = preferences.getString("identification", mCtx.getString(R.string.prefs_ppg_default_id));
    }

    protected void readPilotsName()
    {
        mPilotsName = preferences.getString("pilot_name", mCtx.getString(R.string.prefs_pilot_default_name));
    }
}
