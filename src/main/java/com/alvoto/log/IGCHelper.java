/*
 * Exports the recorded track as an IGC flight record in the main storage folder, only when the IGC
 * auto-log preference is set. createFile first writes a header of A and H records built from the
 * pilot and identification preferences, the device model and the version. It then writes one B
 * record per sample that has an altitude. The header date and the B-record times are both in UTC,
 * taken from the calendar and the formatter prepared in the constructor.
 */
package com.alvoto.log;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.widget.Toast;

import com.ns31.commons.helpers.StorageHelper;
import com.alvoto.R;
import com.alvoto.data.AltitudeData;
import com.alvoto.data.DistanceData;
import com.alvoto.data.FlightData;
import com.alvoto.data.FuelData;
import com.alvoto.data.SpeedData;
import com.alvoto.data.VarioData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class IGCHelper extends ExportHelper
{
	private SimpleDateFormat sdfTZforB = new SimpleDateFormat("HHmmss");
    private Calendar cal;

	public IGCHelper(Context aContext, FlightData aFlightData, DistanceData aDistanceData,
                     AltitudeData anAltitudeData, SpeedData aSpeedData, FuelData aFuelData,
                     VarioData aVarioData, String aVersionNumber)
	{
        super(aContext, aFlightData, aDistanceData, anAltitudeData, aSpeedData, aFuelData, aVarioData, aVersionNumber);

        // Captured once, so the header date is the UTC date when this exporter was built, not when
        // createFile runs.
        cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        sdfTZforB.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	@Override
	public boolean createFile()
	{
        // Defaults to false, so nothing is written unless the preference is enabled; the disabled
        // case still returns true.
        if (isIGCAutoLogEnabled())
        {
            Toast.makeText(mCtx, mCtx.getString(R.string.kml_file_creation), Toast.LENGTH_LONG).show();

            if (mLocations == null)
                return false;

            File logFolder = StorageHelper.getAlvoToMainFolder();
            if (logFolder == null)
            {
                Toast.makeText(mCtx, mCtx.getString(R.string.err_no_external_storage), Toast.LENGTH_LONG).show();
                return false;
            }

            FileOutputStream logStream = null;
            try
            {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmm");
                File file = new File(logFolder.getPath(), sdf.format(new Date()) + ".igc");
                // If a file for the current minute already exists, the method returns true without
                // writing.
                if (file.exists())
                    return true;
                file.createNewFile();
                logStream = new FileOutputStream(file, true);

                logStream.write(getHeader().getBytes());

                for (Location aLocation : mLocations)
                {
                    // Samples without an altitude are skipped, so every B record written here
                    // carries the 'A' flag.
                    if (aLocation.hasAltitude())
                        logStream.write(getBFromLocation(aLocation).getBytes());
                }

                logStream.flush();
                logStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                Toast.makeText(mCtx, mCtx.getString(R.string.kml_file_error) + " : " + e.getMessage(), Toast.LENGTH_LONG).show();
                if (logStream != null) try { logStream.close(); } catch (IOException ignored) { }
                return false;
            }
            Toast.makeText(mCtx, mCtx.getString(R.string.igc_file_creation_ok), Toast.LENGTH_LONG).show();
        }
        return true;
	}

	/**
	 * Converts decimal degrees to whole degrees, whole minutes and thousandths of a minute,
	 * truncating each part. Latitude 45.5 gives 45 and 30.000, so "4530000N"; longitude -2.25
	 * gives 2 and 15.000, so "00215000W". Zero counts as N or E.
	 */
	private static String degreeStr(double value, boolean asLatitude)
	{
		double deg = value;
		boolean isPos = (deg >= 0);
		double degInt = Math.floor(Math.abs(deg));
		double degFrac = (Math.abs(deg) - degInt) * 60;
        char NSEW;
        if (asLatitude)
			NSEW = isPos ? 'N' : 'S';
		else
			NSEW = isPos ? 'E' : 'W';
		double decimPart = (degFrac - Math.floor(degFrac));
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return String.format(java.util.Locale.US, (asLatitude ? "%02d" : "%03d") + "%02d%03d%c", (int) degInt, (int) degFrac,
                (int) (decimPart * 1000),
                NSEW);
	}

	private String getHeader()
	{
        String header = "";

        // Day, month and year each use two digits; the year is the number of years since 1900,
        // modulo 100.
        String date = String.format(java.util.Locale.US, "HFDTE%02d%02d%02d", cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.MONTH) + 1, ((cal.get(Calendar.YEAR) - 1900) % 100));
        String pilot = "HFPLTPILOT:" + mPilotsName;
        String glider = "HFGIDGLIDERID:" + mPPGId;
        String gps = "HFGPSGPS:" + Build.MODEL;
        String type = "HFFTYFRTYPE:AlvoTo," + mVersion;
        // I00 and J00 declare no extension fields, so B records use only the base layout.
        header += "AXSNPPGpS\n" + date + "\n" + "HFFXA100" + "\n" + pilot + "\n" + "HFGTYGLIDERTYPE:" + "\n" + glider + "\n"
				+ "HFDTM100GPSDATUM:WGS84" + "\n" + gps + "\n" + type + "\n" + "I00" + "\n" + "J00" + "\n";

        return header;
	}

	private String getBFromLocation(Location aLocation)
	{
        String bRecord = "";

		bRecord += "B";
		// The location time is in epoch milliseconds, which the UTC formatter renders as the fix's
		// time of day.
		bRecord += sdfTZforB.format(aLocation.getTime());
        bRecord += degreeStr(aLocation.getLatitude(), true);
        bRecord += degreeStr(aLocation.getLongitude(), false);
        // The validity flag is followed by two five-digit altitude fields. Both are filled from
        // the GPS altitude truncated to whole metres, so 350.7 becomes "00350".
        bRecord += (aLocation.hasAltitude() ? 'A' : 'V');
        bRecord += (String.format("%05d", (int) aLocation.getAltitude()));
        bRecord += (String.format("%05d", (int) aLocation.getAltitude()));
		bRecord += '\n';

		return (bRecord);
	}

    private boolean isIGCAutoLogEnabled()
    {
        return preferences.getBoolean("igc_auto_log", false);
    }
}
