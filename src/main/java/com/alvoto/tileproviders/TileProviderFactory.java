/*
 * Turns a tile source name into either a built-in Google map type or a tile provider.
 * IsNativeProvider tells which of the two lookups fits a name.
 */
package com.alvoto.tileproviders;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileProvider;

public class TileProviderFactory {
	/**
	 * The match is case-sensitive and anywhere in the name, so "MyGoogleMap" also counts as
	 * native.
	 */
	public static boolean IsNativeProvider(String tilename) {
		return tilename.contains("Google");
	}

	public static int GetGoogleProvider(String tilename) {
		// Unknown names fall back to the normal map type.
		int result = GoogleMap.MAP_TYPE_NORMAL;
		if ("Google.Normal".equalsIgnoreCase(tilename)) {
			result = GoogleMap.MAP_TYPE_NORMAL;
		} else if ("Google.Hybrid".equalsIgnoreCase(tilename)) {
			result = GoogleMap.MAP_TYPE_HYBRID;
		} else if ("Google.Terrain".equalsIgnoreCase(tilename)) {
			result = GoogleMap.MAP_TYPE_TERRAIN;
		} else if ("Google.Satellite".equalsIgnoreCase(tilename)) {
			result = GoogleMap.MAP_TYPE_SATELLITE;
		}
		return result;
	}

	public static TileProvider GetTileProvider(String tilename) {
		// Unmatched or null names fall back to Mapnik, since equalsIgnoreCase(null) is false; each
		// call creates a new provider.
		TileProvider result = new OSMMapnikTileProvider();
		if ("Mapnik".equalsIgnoreCase(tilename)) {
			result = new OSMMapnikTileProvider();
		} else if ("OpenTopoMap".equalsIgnoreCase(tilename)) {
			result = new OpenTopoMap();
		} else if ("WorldImagery".equalsIgnoreCase(tilename)) {
			result = new WorldImageryTileProvider();
		}

		return result;
	}
}
