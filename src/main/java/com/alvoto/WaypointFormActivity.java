/*
 * Form for entering a waypoint, either as decimal degrees or as degrees, minutes and seconds with
 * compass spinners, chosen by the "format_gps" preference. onCreate reads the format once and
 * hides the widgets of the other format. OK runs ValidateInput, which parses only the fields of
 * the active format, converts DMS through GeoHelper.DMSToDecimal and, when valid, sets RESULT_OK
 * with both doubles; the form finishes only then, otherwise a toast asks for a correction. Cancel
 * finishes without a result, so the caller gets RESULT_CANCELED.
 */
package com.alvoto;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ns31.commons.helpers.GeoHelper;

public class WaypointFormActivity extends Activity {
	/**
	 * Result keys, the same strings SARFormActivity reads for its coordinate extras.
	 */
	public static final String LONGITUDE_RESULT_FROM_DIALOG = "longitude";
	public static final String LATITUDE_RESULT_FROM_DIALOG = "latitude";

	/**
	 * Read once in onCreate and used both to hide widgets and to pick the parsing branch, so the
	 * shown fields and the parsed fields match.
	 */
	private GeoHelper.GPSFormat mGPSFormat;
	
	private TextView tvDegrees;
	private TextView tvDecimal;
	private Button btOk;
	private Button btCancel;

	// decimal format
	private EditText etLongitude;
	private EditText etLatitude;

	// degrees format
	private Spinner spLongitude;
	private Spinner spLatitude;
	
	private LinearLayout llLatitude;
	private LinearLayout llLongitude;

	private EditText etLongitudeDegrees;
	private EditText etLatitudeDegrees;
    private EditText etLongitudeMinutes;
    private EditText etLatitudeMinutes;
    private EditText etLongitudeSeconds;
    private EditText etLatitudeSeconds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_waypoint_input);

		btOk = findViewById(R.id.add);
		btOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ValidateInput also sets the result, so finishing only after true keeps invalid
				// input on screen.
				if (ValidateInput())
					finish(); //close the dialog
				else
					Toast.makeText(getBaseContext(), getString(R.string.wpt_latlon_error), Toast.LENGTH_LONG).show();
			}
		});
		btCancel = findViewById(R.id.cancel);
		btCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelDialog();
			}
		});

		// formats
        tvDegrees = findViewById(R.id.txFormatDegrees);
        tvDecimal = findViewById(R.id.txFormatDecimal);
		
		// decimal
		etLongitude = findViewById(R.id.longitude);
		etLatitude = findViewById(R.id.latitude);
		
		// degrees
		spLongitude = findViewById(R.id.longitude_compass);
		spLatitude = findViewById(R.id.latitude_compass);
		llLatitude = findViewById(R.id.ll_latitude);
		llLongitude = findViewById(R.id.ll_longitude);
		etLongitudeDegrees = findViewById(R.id.longitude_degrees);
		etLatitudeDegrees = findViewById(R.id.latitude_degrees);
		etLongitudeMinutes = findViewById(R.id.longitude_minutes);
		etLatitudeMinutes = findViewById(R.id.latitude_minutes);
		etLongitudeSeconds = findViewById(R.id.longitude_seconds);
		etLatitudeSeconds = findViewById(R.id.latitude_seconds);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Same parsing as the SAR screen: "0" when unset, and a non-numeric value throws
		// NumberFormatException.
		mGPSFormat = GeoHelper.GPSFormat.forInt(Integer.parseInt(preferences.getString("format_gps", "0")));

		getIntent().getExtras();
	
		switch (mGPSFormat)
		{
        // DECIMAL hides the DMS rows and their label; DEGREES hides the two decimal fields and
        // their label.
        case DECIMAL:
    		llLatitude.setVisibility(View.GONE);
    		llLongitude.setVisibility(View.GONE);
    		tvDegrees.setVisibility(View.GONE);        	
        	break;
        case DEGREES:
        	etLongitude.setVisibility(View.GONE);
        	etLatitude.setVisibility(View.GONE);
        	tvDecimal.setVisibility(View.GONE);
        	break;
        }
	}

	private boolean ValidateInput()
	{
		boolean valid = true;
		
		// Stay 0 unless parsing succeeds, and are returned only when valid.
		double latitude = 0;
		double longitude = 0;

		switch (mGPSFormat)
		{
        case DECIMAL:
    		{
    			// two WPT fields
    			String sLat = etLatitude.getText().toString();
    			String sLon = etLongitude.getText().toString();
    
    			// Empty fields fail before any parsing.
    			if (sLat.length() == 0  || sLon.length() == 0)
    				valid = false;
    			else
    			{
    				try
    				{
    					// Commas become dots, so "48,85" parses as 48.85; no range check follows,
    					// so 95 is taken as a latitude.
    					latitude = Double.parseDouble(sLat.replace(',','.'));
    					longitude = Double.parseDouble(sLon.replace(',','.'));
    				}
    				catch (NumberFormatException ex)
    				{
    					valid = false;
    				}
    			}
    		}
    		break;
        case DEGREES:
    		{	
    		
    			// six WPT fields
    			String sLatDeg = etLatitudeDegrees.getText().toString();
    			String sLonDeg = etLongitudeDegrees.getText().toString();
                String sLatMin = etLatitudeMinutes.getText().toString();
                String sLonMin = etLongitudeMinutes.getText().toString();
                String sLatSec = etLatitudeSeconds.getText().toString();
                String sLonSec = etLongitudeSeconds.getText().toString();
                
                // The first character of the selected spinner entry is passed as the hemisphere;
                // an entry starting with "S" gives 'S'.
                char fLatOrient = spLatitude.getSelectedItem().toString().charAt(0);
                char fLonOrient = spLongitude.getSelectedItem().toString().charAt(0);

    			if (sLatDeg.length() == 0  || sLonDeg.length() == 0
    					|| sLatMin.length() == 0  || sLonMin.length() == 0
    					|| sLatSec.length() == 0  || sLonSec.length() == 0)
    				valid = false;
    			else
    			{
    				try
    				{
    					// No comma replacement in this branch, so "12,5" throws
    					// NumberFormatException and the form is reported invalid.
    					double fLatDeg = Double.valueOf(sLatDeg);
    					double fLonDeg = Double.valueOf(sLonDeg);
                        double fLatMin = Double.valueOf(sLatMin);
                        double fLonMin = Double.valueOf(sLonMin);
                        double fLatSec = Double.valueOf(sLatSec);
                        double fLonSec = Double.valueOf(sLonSec);              

    					// Both values and hemisphere characters go to GeoHelper, which returns
    					// decimal degrees.
    					latitude = GeoHelper.DMSToDecimal(fLatDeg,fLatMin,fLatSec, fLatOrient);
    					longitude = GeoHelper.DMSToDecimal(fLonDeg,fLonMin,fLonSec, fLonOrient);	
    				}
    				catch (NumberFormatException ex)
    				{
    					valid = false;
    				}
    			}     		
    		}     	
        	break;
        }
		
		if (!valid)
			return false;

		Intent intent = new Intent(this, WaypointFormActivity.class);
		intent.putExtra(LATITUDE_RESULT_FROM_DIALOG, latitude);
		// Both coordinates travel as doubles under the public keys above.
		intent.putExtra(LONGITUDE_RESULT_FROM_DIALOG, longitude);
		setResult(RESULT_OK, intent);
		return true;
	}

	private void cancelDialog()
	{
		// No result is set, so the caller receives RESULT_CANCELED.
		finish(); 
	}

}
