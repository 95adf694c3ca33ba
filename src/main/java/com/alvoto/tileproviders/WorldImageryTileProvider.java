package com.alvoto.tileproviders;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

public class WorldImageryTileProvider extends UrlTileProvider {
	private final static String FORMAT  = "https://server.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer/tile/%d/%d/%d";

	public WorldImageryTileProvider() {
		super(256, 256);
	}

	@Override
	public URL getTileUrl(int x, int y, int zoom) {
		try {
			// Esri orders the tile path zoom, y, x. A null URL leaves that tile empty.
			return new URL(String.format(FORMAT, zoom, y, x));
		} catch (MalformedURLException ex) {
			return null;
		}
	}

}
