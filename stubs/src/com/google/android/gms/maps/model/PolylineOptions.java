// Stand-in for Google Play services' maps client (play-services-maps), which Maven Central does not serve.
// Only the members this app calls.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions {
	final List<LatLng> points = new ArrayList<>();
	int color = 0xff000000;
	float width = 10;
	boolean visible = true;
	List<PatternItem> pattern;

	public PolylineOptions add(LatLng... points) { this.points.addAll(Arrays.asList(points)); return this; }
	public PolylineOptions color(int color) { this.color = color; return this; }
	public PolylineOptions width(float width) { this.width = width; return this; }
	public PolylineOptions visible(boolean visible) { this.visible = visible; return this; }
	public PolylineOptions pattern(List<PatternItem> pattern) { this.pattern = pattern; return this; }
	/** Drawing order and great-circle segments only matter when drawing, so they are not kept. */
	public PolylineOptions zIndex(float zIndex) { return this; }
	public PolylineOptions geodesic(boolean geodesic) { return this; }
}
