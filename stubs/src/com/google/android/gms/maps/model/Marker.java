// Stand-in for Google Play services' maps client (play-services-maps), which Maven Central does not serve.
// Only the members this app calls.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private LatLng mPosition;
	private final String mTitle, mSnippet;
	private final BitmapDescriptor mIcon;
	private final boolean mDraggable;
	private final List<Marker> mMap;

	/** Adds itself to the map's list of markers. */
	public Marker(MarkerOptions options, List<Marker> map) {
		mPosition = options.position;
		mTitle = options.title;
		mSnippet = options.snippet;
		mIcon = options.icon;
		mDraggable = options.draggable;
		mMap = map;
		map.add(this);
	}

	public LatLng getPosition() { return mPosition; }
	/** Where a drag leaves the marker. */
	public void setPosition(LatLng position) { mPosition = position; }
	public String getTitle() { return mTitle; }
	public String getSnippet() { return mSnippet; }
	public boolean isDraggable() { return mDraggable; }
	/** Stand-in only: the icon the marker was given. */
	public BitmapDescriptor getIcon() { return mIcon; }

	public void remove() {
		mMap.remove(this);
	}
}
