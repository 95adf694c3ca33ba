/*
 * Draws navigation waypoints from shared NavigationData on a Google Map. Each waypoint gets a
 * marker with a coordinate snippet and a 250 m circle, with an optional route line through them
 * and an optional line from the current location to the current waypoint. UpdateOverlay rebuilds
 * the markers, circles and route from scratch on each call, while UpdateCurrentLocation only
 * redraws the location line. Both updates read the setDrawRoute flag, so a change takes effect on
 * the next call.
 */
package com.alvoto.overlays;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ns31.commons.helpers.GeoHelper;
import com.alvoto.R;
import com.alvoto.data.NavigationData;
import com.alvoto.navigation.Waypoint;

import java.util.ArrayList;
import java.util.List;

public class WaypointOverlay {
	private GoogleMap mMap;
	private List<Marker> mWaypointMarkers;
	private List<Circle> mWaypointCircles;
	
	
	// Waypoint list should be attached to the global navigation data.
	private NavigationData mNavData;
	private Context mCtx;
	private Polyline mCurrentLocationPolyline;
	private Polyline mRoutePolyline;
	/**
	 * ARGB with alpha 64, giving a translucent green fill for the current waypoint; the next
	 * constant gives translucent red for the others.
	 */
	private final int COLOR_CIRCLE_CURRENT_WPT = 64 << 24 | 0 << 16 | 255 << 8 | 0;
	private final int COLOR_CIRCLE_OTHER_WPT = 64 << 24 | 255 << 16 | 0 << 8 | 0;
	private boolean mDrawRoute;
	
	public WaypointOverlay(Context ctx, GoogleMap map, NavigationData navData) {
		mMap = map;
		mCtx = ctx;
		mNavData = navData;
		
		// Marker should be attached to the global navigation data object.
		mWaypointMarkers = new ArrayList<Marker>();
		mWaypointCircles = new ArrayList<Circle>();
	}
	
	public void setDrawRoute(boolean val) {
		mDrawRoute = val;
	}
	
	public void UpdateOverlay() {
		// Every previous marker and circle is removed before rebuilding, so repeated calls never
		// stack shapes.
		for (Marker mark : mWaypointMarkers) {			
			mark.remove();
		}
		for (Circle circ : mWaypointCircles) {
			circ.remove();
		}
		mWaypointMarkers.clear();
		mWaypointCircles.clear();
		
		for (Waypoint wpt : mNavData.getWaypointList()) {			
			// Waypoints without coordinates get no marker, circle or route point.
			if (wpt.getLatLng() != null) {
				// Create and set marker properties.
				MarkerOptions opt = new MarkerOptions().visible(true)
						.anchor(0.5f, 1.0f).position(wpt.getLatLng()).title(wpt.getName())
						.snippet(getSnippet(wpt.getLatLng()))
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.alvoto_roadsign_foot));
				
				// Add marker to the map
				Marker currentWPTMarker = mMap.addMarker(opt);
				mWaypointMarkers.add(currentWPTMarker);
				
				// Set circle properties around waypoints 
				CircleOptions circleOpt = new CircleOptions()
				.center(wpt.getLatLng())
				.radius(250.0)
				// In meters
				// A different color for the current waypoint.
				.fillColor(((wpt.IsCurrent() == true) ?  COLOR_CIRCLE_CURRENT_WPT : COLOR_CIRCLE_OTHER_WPT))
				.strokeColor(0).strokeWidth(2);
				
				// Add the circle
				Circle currentWPTCircle = mMap.addCircle(circleOpt);				
				mWaypointCircles.add(currentWPTCircle);
			}
		}
		
		// The old route is removed on every call, so turning route drawing off clears it on the
		// next call.
		if(mRoutePolyline != null)
			mRoutePolyline.remove();
		
		if(mDrawRoute)
		{
			mRoutePolyline = mMap.addPolyline(new PolylineOptions()
					 .zIndex(99.0f)
					 .width(8) 
					 .visible(true)
					 .color(0xEEF1C700)
					 .geodesic(false));
			
			// Need at least two points to create a line.
			if(mWaypointMarkers.size() > 1)
			{
				List<LatLng> route = new ArrayList<LatLng>();
				// The route follows marker order, which is the waypoint list order minus waypoints
				// without coordinates. With a single marker, the line is added but stays empty.
				for (Marker marker: mWaypointMarkers) {
					route.add(marker.getPosition());
				}
				
				mRoutePolyline.setPoints(route);
			}
		}
	}
	
	
	public void UpdateCurrentLocation() {
		// Clean up previous polyline
		if(mCurrentLocationPolyline != null)
			mCurrentLocationPolyline.remove();
				
		// The removal above happens regardless of the flag, so disabling routes clears the line.
		// Returning early with no location or current waypoint leaves no line.
		if(mDrawRoute)
		{
			// Redraw the polyline linking current location with the current waypoint.
			
			// Need CurrentLocation and a current waypoint.
			if(mNavData.getCurrentLocation() == null || mNavData.getCurrentWaypoint() == null)
				return;
			
			LatLng next0 = mNavData.getCurrentWaypoint().getLatLng();
			LatLng current = GeoHelper.toLatLng(mNavData.getCurrentLocation());
			
			// TODO : draw thicker line for the second waypoint.	
			List<LatLng> points = new ArrayList<LatLng>();
			points.add(current);
			points.add(next0);
			
			mCurrentLocationPolyline = mMap.addPolyline(new PolylineOptions()
					 .zIndex(99.0f)
					 .width(8) 
					 .visible(true)
					 .color(0x99009200)
					 .geodesic(false));
			
			mCurrentLocationPolyline.setPoints(points);
		}

	}
	
	/**
	 * Builds "<latitude label> <lat> <longitude label> <lon>", formatting both values in the
	 * navigation data's current GPS format.
	 */
	private String getSnippet(LatLng position) {
		String markerLatitude = mCtx.getString(R.string.marker_latitude);
		String markerLongitude = mCtx.getString(R.string.marker_longitude);		
		return markerLatitude + " " + GeoHelper.GPSCoordinateToString(position.latitude, true, mNavData.getGPSFormat(), true) + " " +
		markerLongitude + " " + GeoHelper.GPSCoordinateToString(position.longitude, false, mNavData.getGPSFormat(), true);
	}
}
