// Stand-in for Google Play services' maps client (play-services-maps), which Maven Central does not serve.
// Only the members this app calls.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
	private final LatLng mCenter;
	private final double mRadius;
	private final int mFillColor, mStrokeColor;
	private boolean mVisible;
	private final List<Circle> mMap;

	/** Copies the options, which callers reuse, and adds itself to the map's list of circles. */
	public Circle(CircleOptions options, List<Circle> map) {
		mCenter = options.center;
		mRadius = options.radius;
		mFillColor = options.fillColor;
		mStrokeColor = options.strokeColor;
		mVisible = options.visible;
		mMap = map;
		map.add(this);
	}

	public LatLng getCenter() { return mCenter; }
	public double getRadius() { return mRadius; }
	public int getFillColor() { return mFillColor; }
	public int getStrokeColor() { return mStrokeColor; }
	public boolean isVisible() { return mVisible; }
	public void setVisible(boolean visible) { mVisible = visible; }

	public void remove() {
		mMap.remove(this);
	}
}
