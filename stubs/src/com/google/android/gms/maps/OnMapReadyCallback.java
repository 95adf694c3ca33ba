// Stand-in for Google Play services' maps client (play-services-maps), which Maven Central does not serve.
// Only the members this app calls; the map keeps what it is given so tests can read it back.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap map);
}
