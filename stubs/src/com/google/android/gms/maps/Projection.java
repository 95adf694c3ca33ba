// Stand-in for Google Play services' maps client (play-services-maps), which Maven Central does not serve.
// Only the members this app calls; the map keeps what it is given so tests can read it back.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/**
 * Web Mercator with 256-pixel tiles: the camera target sits at the centre of the map view. Taken
 * from the camera and view size at the time getProjection was called; the bearing is not applied.
 */
public final class Projection {
	private final double[] mCentre;
	private final float mZoom;
	private final int mWidth, mHeight;

	Projection(LatLng target, float zoom, int width, int height) {
		mCentre = toWorld(target, zoom);
		mZoom = zoom;
		mWidth = width;
		mHeight = height;
	}

	public Point toScreenLocation(LatLng location) {
		double[] w = toWorld(location, mZoom);
		return new Point((int) Math.round(w[0] - mCentre[0] + mWidth / 2.0), (int) Math.round(w[1] - mCentre[1] + mHeight / 2.0));
	}

	public LatLng fromScreenLocation(Point point) {
		return fromWorld(point.x - mWidth / 2.0 + mCentre[0], point.y - mHeight / 2.0 + mCentre[1], mZoom);
	}

	/** World pixel {x, y} of a position at a zoom level. */
	static double[] toWorld(LatLng l, double zoom) {
		double size = 256 * Math.pow(2, zoom);
		double sin = Math.sin(Math.toRadians(l.latitude));
		return new double[] { (l.longitude + 180) / 360 * size, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size };
	}

	static LatLng fromWorld(double x, double y, double zoom) {
		double size = 256 * Math.pow(2, zoom);
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
		return new LatLng(lat, x / size * 360 - 180);
	}
}
