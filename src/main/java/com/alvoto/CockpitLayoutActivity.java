/*
 * Lets the user place instruments on the cockpit placeholder views of this layout, one instrument
 * per placeholder. On creation each placeholder child is collected and given a click listener that
 * opens an instrument picker. The saved configuration, a map from view tag to instrument title, is
 * then applied. Picking an instrument removes its title from every placeholder, sets it on the
 * clicked one, and saves the whole placeholder list through Cockpit.
 */
package com.alvoto;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alvoto.cockpit.Cockpit;
import com.alvoto.view.CockpitLayoutPlaceholder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CockpitLayoutActivity extends AlvoToBaseActivity {
	private ConstraintLayout mPlaceholdersParent;
	private List<CockpitLayoutPlaceholder> mPlaceholders = new ArrayList<CockpitLayoutPlaceholder>();
	private String[] mInstrumentNames, mInstrumentTitles;


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_cockpit_layout);
		Button closeButton = (Button) findViewById(R.id.btnCloseCockpitLayout);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		mPlaceholdersParent = findViewById(R.id.cockpit_layout);
		mInstrumentNames = getResources().getStringArray(R.array.instrument_names);
		mInstrumentTitles = getResources().getStringArray(R.array.instrument_titles);
		// Only direct children of the layout are scanned, so a placeholder nested inside another
		// view group is never collected or made clickable.
		for (int i = 0; i < mPlaceholdersParent.getChildCount(); i++) {
			View view = mPlaceholdersParent.getChildAt(i);
			if (view instanceof CockpitLayoutPlaceholder) {
				CockpitLayoutPlaceholder placeHolder = (CockpitLayoutPlaceholder) view;
				mPlaceholders.add(placeHolder);
				placeHolder.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (view instanceof CockpitLayoutPlaceholder) {
							CockpitLayoutPlaceholder placeHolder = (CockpitLayoutPlaceholder) view;
							displayInstrumentListDialog(placeHolder);
						}
					}
				});
			}
		}
		initPlaceholders();
	}

	private void initPlaceholders() {
		Map<String, String> configuration = Cockpit.getConfiguration(getApplicationContext());
		for (Map.Entry<String, String> entry : configuration.entrySet()) {
			// Configuration keys are view tags; a key with no matching view in this layout is
			// skipped.
			CockpitLayoutPlaceholder placeHolder = (CockpitLayoutPlaceholder) mPlaceholdersParent.findViewWithTag(entry.getKey());
			if (placeHolder != null) {
				placeHolder.setTitle(entry.getValue());
			}
		}
	}

	private void displayInstrumentListDialog(final CockpitLayoutPlaceholder placeHolder) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getApplicationContext().getString(R.string.select_instrument));
		builder.setItems(mInstrumentNames, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The picked index is used on both resource arrays, so instrument_titles must list
				// the same instruments in the same order as instrument_names and have at least as
				// many entries.
				String instrumentTitle = mInstrumentTitles[which];
				// Clearing first keeps each instrument on at most one placeholder: if a title sits
				// on placeholder A and is picked for B, A is cleared and then B gets it.
				removeInstrument(instrumentTitle);
				placeHolder.setTitle(instrumentTitle);
				// The full list is saved, so a placeholder cleared just before is stored as
				// cleared too.
				Cockpit.saveConfiguration(getApplicationContext(), mPlaceholders);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void removeInstrument(String instrumentTitle) {
		for (CockpitLayoutPlaceholder placeholder : mPlaceholders) {
			if (instrumentTitle.equals(placeholder.getTitle())) {
				placeholder.setTitle("");
			}
		}
	}

}
