// Stand-in for Google Play services' maps client (play-services-maps), which Maven Central does not serve.
// Only the members this app calls.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
	private final List<LatLng> mPoints = new ArrayList<>();
	int fillColor, strokeColor = 0xff000000;
	boolean visible = true;

	/** The options' own list: changing it changes the options. */
	public List<LatLng> getPoints() { return mPoints; }
	public PolygonOptions addAll(Iterable<LatLng> points) { for (LatLng p : points) mPoints.add(p); return this; }
	public PolygonOptions fillColor(int color) { fillColor = color; return this; }
	public PolygonOptions strokeColor(int color) { strokeColor = color; return this; }
	public PolygonOptions visible(boolean visible) { this.visible = visible; return this; }
	/** Only matters when drawing, so it is not kept. */
	public PolygonOptions strokeWidth(float width) { return this; }
}
