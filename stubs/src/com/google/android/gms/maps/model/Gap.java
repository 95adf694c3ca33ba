// Stand-in for Google Play services' maps client (play-services-maps), which Maven Central does not serve.
// Only the members this app calls.
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {
	public Gap(float length) {
		super(length);
	}
}
