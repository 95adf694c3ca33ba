/*
 * Read-only screen that shows a latitude and longitude received as double extras. Both are
 * formatted by GeoHelper in the format chosen by the "format_gps" preference, and Close just
 * finishes the activity.
 */
package com.alvoto;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ns31.commons.helpers.GeoHelper;

public class SARFormActivity extends Activity {

    private GeoHelper.GPSFormat mGPSFormat;
    private double mLongitude;
    private double mLatitude;

    private Button btClose;
    private TextView tvLongitude;
    private TextView tvLatitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sar);

        btClose = (Button) findViewById(R.id.close);
        btClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancelDialog();
            }
        });

        tvLatitude = findViewById(R.id.Latitude);
        tvLongitude = findViewById(R.id.Longitude);

        Bundle extras = getIntent().getExtras();
        // Extras must be present or this throws NullPointerException; a missing key reads as 0.0.
        mLatitude = extras.getDouble("latitude");
        mLongitude = extras.getDouble("longitude");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The format is stored as a string and parsed to int, "0" when unset; a non-numeric value
        // throws NumberFormatException.
        mGPSFormat = GeoHelper.GPSFormat.forInt(Integer.parseInt(preferences.getString("format_gps", "0")));

        // The second argument is true for the latitude and false for the longitude call.
        tvLatitude.setText(GeoHelper.GPSCoordinateToString(mLatitude, true, mGPSFormat, true));
        tvLongitude.setText(GeoHelper.GPSCoordinateToString(mLongitude, false, mGPSFormat, true));
    }

    private void cancelDialog()
    {
        finish();
    }
}
