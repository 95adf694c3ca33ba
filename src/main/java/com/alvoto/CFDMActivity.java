package com.alvoto;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.alvoto.cdfm.Cdfm;
import com.alvoto.helpers.ConversionHelper;
import com.alvoto.player.KMLPlayerParser;

/**
 * CFDM of the flight KML named by the "fileName" extra: the pilot's id and name from the settings,
 * and the take-off-to-landing, envelope and fixed distances of its track, in km.
 */
public class CFDMActivity extends AlvoToBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cfdm);

        String fileName = getIntent().getStringExtra("fileName");
        setTitle(fileName);

        Cdfm cdfm = new Cdfm();
        cdfm.setId(preferences.getString("identification", getString(R.string.prefs_ppg_default_id)));
        cdfm.setPilotName(preferences.getString("pilot_name", getString(R.string.prefs_pilot_default_name)));
        KMLPlayerParser parser = new KMLPlayerParser(this);
        if (parser.parse(fileName)) {
            cdfm.ComputeDistance(parser.getKMLInfo().getLocations());
        } else {
            Toast.makeText(this, getString(R.string.cfdm_file_error), Toast.LENGTH_LONG).show();
        }

        ((TextView) findViewById(R.id.cfdm_id)).setText(getString(R.string.cfdm_id, cdfm.getId()));
        ((TextView) findViewById(R.id.cfdm_pilot_name)).setText(getString(R.string.cfdm_pilot_name, cdfm.getPilotName()));
        ((TextView) findViewById(R.id.cfdm_tl_distance)).setText(getString(R.string.cfdm_tl_distance, cdfm.getTLDistance() / ConversionHelper.factorToKM));
        ((TextView) findViewById(R.id.cfdm_envelop_distance)).setText(getString(R.string.cfdm_envelop_distance, cdfm.getEnvelopDistance() / ConversionHelper.factorToKM));
        ((TextView) findViewById(R.id.cfdm_fixed_distance)).setText(getString(R.string.cfdm_fixed_distance, cdfm.getFixedDistance() / ConversionHelper.factorToKM));
    }
}
