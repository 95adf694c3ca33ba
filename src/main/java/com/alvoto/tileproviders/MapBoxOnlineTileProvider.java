/*
 * Supplies 256-pixel square map tiles fetched from MapBox, filling the address with a fixed map
 * name, then zoom, x and y in that order.
 */
package com.alvoto.tileproviders;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

public class MapBoxOnlineTileProvider extends UrlTileProvider {
	private final static String FORMAT = "http://api.tiles.mapbox.com/v3/%s/%d/%d/%d.png";

	public MapBoxOnlineTileProvider() {
		super(256, 256);
	}

	@Override
	public URL getTileUrl(int x, int y, int zoom) {
		try {
			return new URL(String.format(FORMAT, "mapbox.geography-class.jsonp", zoom, x, y));
		} catch (MalformedURLException ex) {
			return null;
		}
	}
}
