// Stand-in for Google Play services' maps client (play-services-maps), which Maven Central does not serve.
// Only the members this app calls.
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
	private final TileProvider mTileProvider;
	private final List<TileOverlay> mMap;

	/** Adds itself to the map's list of tile overlays. */
	public TileOverlay(TileOverlayOptions options, List<TileOverlay> map) {
		mTileProvider = options.tileProvider;
		mMap = map;
		map.add(this);
	}

	/** Stand-in only: the provider the overlay was given. */
	public TileProvider getTileProvider() {
		return mTileProvider;
	}

	public void remove() {
		mMap.remove(this);
	}
}
