// Stand-in for Google Play services' maps client (play-services-maps), which Maven Central does not serve.
// Only the members this app calls.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
	private final List<LatLng> mPoints;
	private final int mFillColor, mStrokeColor;
	private boolean mVisible;
	private final List<Polygon> mMap;

	/** Copies the options, which callers reuse, and adds itself to the map's list of polygons. */
	public Polygon(PolygonOptions options, List<Polygon> map) {
		mPoints = new ArrayList<>(options.getPoints());
		mFillColor = options.fillColor;
		mStrokeColor = options.strokeColor;
		mVisible = options.visible;
		mMap = map;
		map.add(this);
	}

	public List<LatLng> getPoints() { return new ArrayList<>(mPoints); }
	public int getFillColor() { return mFillColor; }
	public int getStrokeColor() { return mStrokeColor; }
	public boolean isVisible() { return mVisible; }
	public void setVisible(boolean visible) { mVisible = visible; }

	public void remove() {
		mMap.remove(this);
	}
}
