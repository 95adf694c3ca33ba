/*
 * Exports the recorded track as a GPX document in the main storage folder when the GPX auto-log
 * preference is on. createFile checks its inputs and opens a file named after the current minute.
 * It then writes the header, metadata, track and footer strings in nesting order, with one trkpt
 * per location sample. The metadata step first scans every sample to fill the bounding-box fields.
 * The UTC formatter set in the constructor supplies each timestamp that is written.
 */
package com.alvoto.log;

import android.content.Context;
import android.location.Location;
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
import java.util.Date;
import java.util.TimeZone;

/**
 * Writes the recorded track as a GPX 1.1 file in the main AlvoTo folder, named after the current
 * minute.
 */
public class GPXHelper extends ExportHelper
{
	/**
	 * Bounding box of the samples, valid only after getBounds has run.
	 */
	private double mMaxLat;
	private double mMinLat;
	private double mMaxLon;
	private double mMinLon;

	public GPXHelper(Context aContext, FlightData aFlightData, DistanceData aDistanceData,
                     AltitudeData anAltitudeData, SpeedData aSpeedData, FuelData aFuelData,
                     VarioData aVarioData, String aVersionNumber)
	{
        super(aContext, aFlightData, aDistanceData, anAltitudeData, aSpeedData, aFuelData, aVarioData, aVersionNumber);

        // Times are written in UTC with the "Z" designator, as xsd:dateTime allows.
        sdfTZ = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdfTZ.setTimeZone(TimeZone.getTimeZone("UTC"));
        // This formatter uses the default time zone and locale and only feeds the takeoff and
        // landing description strings.
        sdfDescrip = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss");
	}

	@Override
	public boolean createFile()
	{
        // The preference defaults to true, so an export happens unless the user turns it off. When
        // it is off, nothing is written and true is returned.
        if (isGPXAutoLogEnabled())
        {
            Toast.makeText(mCtx, mCtx.getString(R.string.kml_file_creation), Toast.LENGTH_LONG).show();

            // A takeoff fix and a sample list are both required. An empty list still passes and
            // produces a track with no points.
            if ((mTakeOffLocation == null) || (mLocations == null))
                return false;

            if (mLandingLocation != null)
            {
                mLandingDate = sdfDescrip.format(new Date(mLandingLocation.getTime()));
            }
            else
            {
                mLandingDate = "-";
            }

            if (mTakeOffLocation != null)
            {
                mTakeoffDate = sdfDescrip.format(new Date(mTakeOffLocation.getTime()));
            }
            else
            {
                mTakeoffDate = "-";
            }

            File logFolder = StorageHelper.getAlvoToMainFolder();
            if (logFolder == null)
            {
                Toast.makeText(mCtx, mCtx.getString(R.string.err_no_external_storage), Toast.LENGTH_LONG).show();
                return false;
            }

            FileOutputStream logStream = null;
            try
            {
                // One file per minute: a second export within the same minute finds the file and
                // returns true without rewriting it.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmm");
                File file = new File(logFolder.getPath(), sdf.format(new Date()) + ".gpx");
                if (file.exists())
                    return true;
                file.createNewFile();
                logStream = new FileOutputStream(file, true);

                // The write order must match the XML nesting: gpx opens, then metadata, then trk
                // and trkseg open, then the points, then trkseg, trk and gpx close.
                logStream.write(getGpxHeader().getBytes());
                logStream.write(getMetadata().getBytes());
                logStream.write(getTrkHeader().getBytes());

                for (Location aLocation : mLocations)
                {
                    logStream.write(getTrackpointXML(aLocation).getBytes());
                }
                logStream.write(getTrkFooter().getBytes());
                logStream.write(getGpxFooter().getBytes());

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
            Toast.makeText(mCtx, mCtx.getString(R.string.gpx_file_creation_ok), Toast.LENGTH_LONG).show();
        }
        return true;
	}

	private String getTrackpointXML(Location aLocation)
	{
		String locationString = "";

		// For a sample at 45.5, -2.25 and 120.0 m this yields lat="45.5" lon="-2.25" and
		// <ele>120.0</ele>, using Double.toString formatting.
		locationString += "\n<trkpt lat=\"" + String.valueOf(aLocation.getLatitude()) + "\"" + " lon=\""
				+ String.valueOf(aLocation.getLongitude()) + "\">";
		locationString += "\n<ele>" + String.valueOf(aLocation.getAltitude()) + "</ele>";
		// A zero time is treated as unknown, and the time element is left out.
		if (aLocation.getTime() != 0)
		{
            locationString += "\n<time>" + sdfTZ.format(new Date(aLocation.getTime())) + "</time>";
		}
		locationString += "\n</trkpt>";

		return (locationString);
	}

	private String getMetadata()
	{
        String metadata = "";

        // Recomputes the box from the samples before the bounds element below reads the fields.
        getBounds();

        metadata += "\n<metadata>\n<link href=\"http://www.tracklogger.example\">\n<text>" + mCtx.getString(R.string.kml_path_description) + " " + mVersion + "</text>\n</link>";
        // The metadata time is the landing fix time and is omitted when no landing was recorded.
        if (mLandingLocation != null)
        {
            metadata += "\n<time>" + sdfTZ.format(new Date(mLandingLocation.getTime())) + "</time>";
        }
        // With no samples the fields keep their starting values, so maxlat is written as
        // -Double.MAX_VALUE and minlat as Double.MAX_VALUE.
        metadata += "\n<bounds maxlat=\"" + String.valueOf(mMaxLat) + "\" maxlon=\"" + String.valueOf(mMaxLon) + "\" minlat=\"" + String.valueOf(mMinLat) + "\" minlon=\"" + String.valueOf(mMinLon) + "\"/>";
        metadata += "\n</metadata>";

        return metadata;
	}

    private boolean isGPXAutoLogEnabled()
    {
        return preferences.getBoolean("gpx_auto_log", true);
    }

	private void getBounds()
	{
		// Max starts at the most negative double and min at the largest one, so the first sample
		// sets all four values.
		mMaxLat = -Double.MAX_VALUE;
		mMaxLon = -Double.MAX_VALUE;
		mMinLat = Double.MAX_VALUE;
		mMinLon = Double.MAX_VALUE;

		for (Location aLocation : mLocations)
		{
			if (aLocation.getLatitude() > mMaxLat)
				mMaxLat = aLocation.getLatitude();
			if (aLocation.getLatitude() < mMinLat)
				mMinLat = aLocation.getLatitude();
			if (aLocation.getLongitude() > mMaxLon)
				mMaxLon = aLocation.getLongitude();
			if (aLocation.getLongitude() < mMinLon)
				mMinLon = aLocation.getLongitude();
		}
	}

	private String getGpxFooter()
	{
        String footer = "";

        footer += "\n</gpx>";

        return footer;
	}

	private String getGpxHeader()
	{
        String header = "";

        header += "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>";
        // The root element declares the GPX 1.1 namespace and schema location; getGpxFooter closes
        // it.
        header += "\n<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" version=\"1.1\" creator=\"AlvoTo\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">";

        return header;
	}

	private String getTrkFooter()
	{
        String footer = "";

        footer += "\n</trkseg>";
        footer += "\n</trk>";

        return footer;
	}

	private String getTrkHeader()
	{
        String header = "";

        header += "\n<trk>";
        header += "\n<name>" + "AlvoTo log" + "</name>";
        header += "\n<trkseg>";

        return header;
	}
}
