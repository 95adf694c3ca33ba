/*
 * Settings screen: onCreate loads the default shared preferences, applies the stored orientation,
 * and then inflates the preference hierarchy from its XML resource. The orientation is read only
 * in onCreate, so a change made here takes effect when a screen is next created.
 */
package com.alvoto;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Settings screen. It extends PreferenceActivity, so it repeats the orientation handling of
 * AlvoToBaseActivity.
 */
public class PreferencesActivity extends PreferenceActivity {
	/**
	 * Assigned in onCreate just before setScreenOrientation reads it; null before that.
	 */
	protected SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Must follow the assignment above, because setScreenOrientation reads preferences.
		setScreenOrientation();
		addPreferencesFromResource(R.xml.preferences);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SourceLockedOrientationActivity")
	protected void setScreenOrientation() {

		// Same rules as AlvoToBaseActivity: portrait when unset, unknown values ignored.
		String orientation = preferences.getString("screen_orientation", "portrait");

		if (orientation.equals("portrait")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else if (orientation.equals("landscape")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else if (orientation.equals("reverse_portrait")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		else if (orientation.equals("reverse_landscape")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		}
	}
}
