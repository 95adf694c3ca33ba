// Stand-in for Google Play services' maps client (play-services-maps), which Maven Central does not serve.
// Only the members this app calls.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private List<LatLng> mPoints;
	private final int mColor;
	private final float mWidth;
	private final List<PatternItem> mPattern;
	private final List<Polyline> mMap;

	/** Adds itself to the map's list of polylines. */
	public Polyline(PolylineOptions options, List<Polyline> map) {
		mPoints = new ArrayList<>(options.points);
		mColor = options.color;
		mWidth = options.width;
		mPattern = options.pattern;
		mMap = map;
		map.add(this);
	}

	public void setPoints(List<LatLng> points) { mPoints = new ArrayList<>(points); }
	public List<LatLng> getPoints() { return new ArrayList<>(mPoints); }
	public int getColor() { return mColor; }
	public float getWidth() { return mWidth; }
	public List<PatternItem> getPattern() { return mPattern; }

	public void remove() {
		mMap.remove(this);
	}
}
