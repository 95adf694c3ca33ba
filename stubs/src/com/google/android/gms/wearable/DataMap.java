// Stand-in for Google Play services' wearable client (play-services-wearable), which Maven Central
// does not serve. Only the members this app calls: the values are kept in a Bundle.
package com.google.android.gms.wearable;

import android.os.Bundle;

public class DataMap {
	private final Bundle mBundle = new Bundle();

	public void putDouble(String key, double value) { mBundle.putDouble(key, value); }
	public void putFloat(String key, float value) { mBundle.putFloat(key, value); }
	public void putInt(String key, int value) { mBundle.putInt(key, value); }
	public void putLong(String key, long value) { mBundle.putLong(key, value); }
	public void putString(String key, String value) { mBundle.putString(key, value); }

	/** A copy of the values. */
	public Bundle toBundle() {
		return new Bundle(mBundle);
	}
}
