// Stand-in for Google Play services' maps client (play-services-maps), which Maven Central does not serve.
// Only the members this app calls.
package com.google.android.gms.maps.model;

public final class CircleOptions {
	LatLng center;
	double radius;
	int fillColor, strokeColor = 0xff000000;
	boolean visible = true;

	public CircleOptions center(LatLng center) { this.center = center; return this; }
	/** In metres. */
	public CircleOptions radius(double radius) { this.radius = radius; return this; }
	public CircleOptions fillColor(int color) { fillColor = color; return this; }
	public CircleOptions strokeColor(int color) { strokeColor = color; return this; }
	public CircleOptions visible(boolean visible) { this.visible = visible; return this; }
	/** Only matters when drawing, so it is not kept. */
	public CircleOptions strokeWidth(float width) { return this; }
}
