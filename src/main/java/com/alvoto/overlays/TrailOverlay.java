/*
 * Draws a flight trail on a Google Map from a shared location list, adding one two-point polyline
 * per Update call between the two newest fixes. Each segment's color comes from the altitude drop
 * between those fixes. The oldest segment is removed once the list exceeds the trail limit, and an
 * empty or null list clears every segment.
 */
package com.alvoto.overlays;

import android.graphics.Color;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ns31.commons.helpers.GeoHelper;

import java.util.LinkedList;
import java.util.List;

public class TrailOverlay {
	private GoogleMap mMap;
	private List<Location> mLocationList;
	private List<Polyline> mPolylines;
	
	public static final double MIN_VARIO_SPEED = 3.0;
	public static final double MAX_VARIO_SPEED = 3.0;
	private static final int NB_MAX_POINTS_IN_TRAIL = 100;
	private double lastAltitude = 0.0;
	private double secondLastAltitude = 0.0;
	
	public TrailOverlay(GoogleMap map, List<Location> locList) {
		mMap = map;
		mLocationList = locList;
		
		mPolylines = new LinkedList<Polyline>();
	}
	
	public void Update() {
		// clean trail
		if((mLocationList == null) || (mLocationList.size() == 0))
		{
			for (Polyline line : mPolylines)
				line.remove();
			mPolylines.clear();	
			return;
		}	
		
		// Only one position, nothing to link yet
		if(mLocationList.size() < 2)
			return;
		
		LatLng point1 = GeoHelper.toLatLng(mLocationList.get(mLocationList.size() - 1));
		LatLng point2 = GeoHelper.toLatLng(mLocationList.get(mLocationList.size() - 2));
		lastAltitude = mLocationList.get(mLocationList.size() - 1).getAltitude();
		secondLastAltitude = mLocationList.get(mLocationList.size() - 2).getAltitude();
		
		// A descent gives a positive value: fixes at 1000 m then 997 m yield 3.
		Polyline line = mMap.addPolyline(new PolylineOptions()
				.zIndex(100.0f)
				.add(new LatLng(point1.latitude, point1.longitude),  // The last point
					 new LatLng(point2.latitude, point2.longitude))  // The second last point
				 .width(8) 
				 .color(ComputeColor(secondLastAltitude - lastAltitude))
				 .geodesic(false));
		
		mPolylines.add(line);
		
		// Delete older trail portions.
		if(mLocationList.size() - 1 > NB_MAX_POINTS_IN_TRAIL)
		{
			// Only one segment is dropped per call: the oldest one, at the head of the list.
			mPolylines.get(0).remove();
			mPolylines.remove(0);
		}
	}
	
	public static int ComputeColor(double value)
	{
		// Red is fixed; green decreases as the value grows, from yellow towards red.
		int alpha = 238;
		// Example: a value of 1.5 gives 127 - 64 = 63. A value of 3 gives -1, which is clamped to
		// 0 (pure red), and -3 gives 255 (yellow).
		int green = 127 - (int)(value * 128.0 / MIN_VARIO_SPEED);
		if(green > 255)
			green = 255;
		if(green < 0)
			green = 0;
		return Color.argb(alpha, 241, green, 0);
	}
	
}
