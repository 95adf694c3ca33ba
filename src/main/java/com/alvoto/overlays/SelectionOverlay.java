package com.alvoto.overlays;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.alvoto.R;

import java.util.ArrayList;
import java.util.List;

/**
	 * Allow to draw a zone in the map : first corner, second corner, both icons, zone.
	 * 
	 * 
	 */

/*
	 * because it's a standalone widget, it requires the map to access it.
	 */
	
	public class SelectionOverlay {
		/**
		 * Draws a rectangular zone from two draggable corner markers A and B.
		 */
		private Context mCtx;
		private GoogleMap mMap;
		private Polygon mPolygon;
		private Marker mCornerA;
		private Marker mCornerB;
		
		public SelectionOverlay(Context ctx, GoogleMap map) {
			mMap = map;
			mCtx = ctx;
		}

		/**
		 * CreateA must have been called first, or mCornerA is null. The same holds for B.
		 */
		public LatLng getCornerA() {
			return mCornerA.getPosition();
		}
		
		public LatLng getCornerB() {
			return mCornerB.getPosition();
		}

		/**
		 * create the draggable marker 'A' for the first corner
		 * @param location geographical location of the click
		 */
		public void CreateA(LatLng location) {
			// A new call replaces the marker, removing the former one from the map.
			if (mCornerA != null) mCornerA.remove();
			mCornerA = CreateMarker(location, "A");
		}

		/**
		 * create the draggable marker 'B' for the second corner
		 * @param location geographical location of the click
		 */
		public void CreateB(LatLng location) {
			if (mCornerB != null) mCornerB.remove();
			mCornerB = CreateMarker(location, "B");
		}
		
		/**
		 * create a draggable corner marker on the map
		 * @param location geographical location of the click
		 * @param title title of the marker
		 */
		private Marker CreateMarker(LatLng location, String title) {
			// Anchor (0.5, 1) puts the bottom centre of the icon on the location.
			MarkerOptions opt = new MarkerOptions().visible(true)
					.anchor(.5f, 1f).draggable(true).position(location).title(title)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.alvoto_roadsign_corner));
			
			return mMap.addMarker(opt);
		}

		/**
		 * Highlights the rectangular zone between corners A and B on the map.
		 * @param fill true to fill the inner area
		 */
		public void DrawZone(boolean fill) {
			// as soon one pin is missing, don't draw
			if ((mCornerA != null) & (mCornerB != null)) {
				// destroy former before create a new rectangle
				if (mPolygon != null) {
					// The previous rectangle is removed so repeated redraws do not stack polygons.
					mPolygon.remove();
					mPolygon = null;
				}
				
				List<LatLng> pointList = new ArrayList<LatLng>();
				LatLng location;
				
				// rectangle is computed from A & B positions
				location = new LatLng (mCornerA.getPosition().latitude, mCornerB.getPosition().longitude);
				// Points go around the corners in order so the outline never crosses itself:
				// A=(10,20), B=(30,40) gives (10,20), (10,40), (30,40), (30,20).
				pointList.add(mCornerA.getPosition());
				pointList.add(location);
				pointList.add(mCornerB.getPosition());
				location = new LatLng (mCornerB.getPosition().latitude, mCornerA.getPosition().longitude);				
				pointList.add(location);
				
				PolygonOptions polygonOptions = new PolygonOptions();	
				polygonOptions.addAll(pointList);
				polygonOptions.strokeColor(0xFF287AA9);
				polygonOptions.strokeWidth(5.0f);
				if (fill) {
					// The fill alpha 0x88 is 136 of 255, so the map stays visible beneath the
					// zone.
					polygonOptions.fillColor(0x884D4D4D);
				}
				
				mPolygon = mMap.addPolygon(polygonOptions);
			}
		}

	}
