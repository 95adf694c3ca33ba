/*
 * Supplies 256-pixel square topographic tiles from the OpenTopoMap server, filling the address
 * with zoom, x and y; a malformed address gives null.
 */
package com.alvoto.tileproviders;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

public class OpenTopoMap extends UrlTileProvider {
	private final static String FORMAT  = "https://a.tile.opentopomap.org/%d/%d/%d.png";

	public OpenTopoMap() {
		super(256, 256);
	}

	@Override
	public URL getTileUrl(int x, int y, int zoom) {
		try {
			return new URL(String.format(FORMAT, zoom, x, y));
		} catch (MalformedURLException ex) {
			return null;
		}
	}

}
