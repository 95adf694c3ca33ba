// Stand-in for Google Play services' maps client (play-services-maps), which Maven Central does not serve.
// Only the members this app calls.
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
	TileProvider tileProvider;

	public TileOverlayOptions tileProvider(TileProvider provider) {
		tileProvider = provider;
		return this;
	}
}
