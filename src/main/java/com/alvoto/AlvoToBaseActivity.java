/*
 * Base activity whose onCreate loads the default shared preferences and then applies the
 * "screen_orientation" preference, so subclasses can read the preferences field once
 * super.onCreate has returned.
 */
package com.alvoto;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

public class AlvoToBaseActivity extends AppCompatActivity {
	/**
	 * Null until onCreate runs; subclasses must call super.onCreate before reading it.
	 */
	protected SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		setScreenOrientation();
	}

	@SuppressLint("SourceLockedOrientationActivity")
	protected void setScreenOrientation() {

		// When the key is unset the screen locks to portrait; a value other than the four tested
		// leaves the requested orientation unchanged.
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
