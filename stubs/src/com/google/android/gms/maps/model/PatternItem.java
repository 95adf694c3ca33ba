// Stand-in for Google Play services' maps client (play-services-maps), which Maven Central does not serve.
// Only the members this app calls.
package com.google.android.gms.maps.model;

/** One step of a stroke pattern, its length in pixels. */
public class PatternItem {
	public final float length;

	PatternItem(float length) {
		this.length = length;
	}
}
