// Stand-in for Google Play services' maps client (play-services-maps), which Maven Central does not serve.
// Only the members this app calls; the map keeps what it is given so tests can read it back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	public static CameraUpdate newCameraPosition(CameraPosition position) {
		return new CameraUpdate(c -> position);
	}

	public static CameraUpdate newLatLng(LatLng target) {
		return new CameraUpdate(c -> new CameraPosition(target, c.zoom, c.tilt, c.bearing));
	}

	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(c -> new CameraPosition(c.target, zoom, c.tilt, c.bearing));
	}

	/** Centres the bounds and takes the largest zoom at which they fit in the size less the padding. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
		return new CameraUpdate(c -> {
			// Mercator pixels of the corners at zoom 0.
			double[] sw = Projection.toWorld(bounds.southwest, 0), ne = Projection.toWorld(bounds.northeast, 0);
			double dx = Math.max(ne[0] - sw[0], 1e-9), dy = Math.max(sw[1] - ne[1], 1e-9);
			double zoom = Math.log(Math.min((width - 2 * padding) / dx, (height - 2 * padding) / dy)) / Math.log(2);
			LatLng centre = Projection.fromWorld((sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2, 0);
			return new CameraPosition(centre, (float) Math.max(0, zoom), 0, 0);
		});
	}
}
