// Stand-in for Google Play services' maps client (play-services-maps), which Maven Central does not serve.
// Only the members this app calls.
package com.google.android.gms.maps.model;

import java.io.InputStream;
import java.net.URL;

/** Fetches each tile's bytes from the URL the subclass gives for it. */
public abstract class UrlTileProvider implements TileProvider {
	private final int mWidth, mHeight;

	public UrlTileProvider(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public abstract URL getTileUrl(int x, int y, int zoom);

	@Override
	public Tile getTile(int x, int y, int zoom) {
		URL url = getTileUrl(x, y, zoom);
		if (url == null)
			return NO_TILE;
		try (InputStream in = url.openStream()) {
			return new Tile(mWidth, mHeight, in.readAllBytes());
		} catch (Exception e) {
			return NO_TILE;
		}
	}
}
