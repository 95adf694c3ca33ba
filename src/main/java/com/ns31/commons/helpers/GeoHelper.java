/*
 * Converts between Android Location and Maps LatLng coordinates, formats and parses latitude or
 * longitude as decimal or degrees-minutes-seconds text, and does spherical geometry for map
 * drawing. Distances and bearings are handed to Location by building throwaway Location objects,
 * while ArcToPolygon computes destination points itself on a sphere. getPixelInMeters and
 * getCircleBounds turn screen pixels and metre radii into map quantities. No state is kept between
 * calls; the two static fields only hold nautical mile conversions.
 */
package com.ns31.commons.helpers;

import android.graphics.Point;
import android.location.Location;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.ns31.commons.R;

import java.util.ArrayList;
import java.util.Locale;

public final class GeoHelper {
	public static int NAUTICAL_MILE_IN_M = 1852;
	public static float NAUTICAL_MILE_IN_KM = 1.852f;
	
	/**
	 * Only latitude and longitude are copied into a fresh Location, which then serves as input to
	 * Location's geometry methods.
	 */
	public static Location toLocation(LatLng latLng) {
		Location l = new Location("Test");
		l.setLatitude(latLng.latitude);
		l.setLongitude(latLng.longitude);
		return l;
	}
	
	public static LatLng toLatLng(Location loc) {
		return new LatLng(loc.getLatitude(), loc.getLongitude());
	}
	
	public static LatLng LatLngFromDouble(Double lat, Double lng)
	{
		return new LatLng(lat, lng);
	}	
	
	// For Geo Position String Format
	public enum GPSFormat {
		DECIMAL, 
		DEGREES;
		/**
		 * Indexed by ordinal, so the entries must stay in the same order as the constants, DECIMAL
		 * first and DEGREES second.
		 */
		private static final int[] symbolIds = { 
			R.string.gps_format_decimal,
			R.string.gps_format_degrees,		
		};
		public int getSymbolId() {
			return symbolIds[ordinal()];
		}
		/**
		 * Maps a stored ordinal back to a constant; a value outside 0..1 throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public static GPSFormat forInt(int v) {
			return values()[v];
		}
	};
	
	/**
	 * DECIMAL prints five decimals with Locale.US so the separator is always a dot, e.g. 48.8566
	 * becomes 48.85660; isLatitude and seconds2Decimals only matter for DEGREES.
	 */
	public static String GPSCoordinateToString(double v, boolean isLatitude, GPSFormat p_Format, boolean seconds2Decimals)	{
		String output = "";
		switch (p_Format) {
		case DECIMAL:
			output = String.format(Locale.US, "%.5f", v);
			break;
		case DEGREES:
			output = DecimalToDMS(v, isLatitude, seconds2Decimals);
			break;
		default:
			break;
		}					
		return output;
	}		

	/**
	 * Splits the absolute value into whole degrees, whole minutes and fractional seconds, and
	 * takes the hemisphere letter from the sign, so zero counts as N or E. Example: -12.5 as a
	 * latitude gives deg 12, tmp 30, min 30, sec 0, printed with 12, 30', 00" and S.
	 */
	public static String DecimalToDMS(double coord, boolean isLatitude, boolean seconds2Decimals)	{
		String output = "";
		boolean pos = (coord >= 0);
		int letter = isLatitude?pos?'N':'S':pos?'E':'W';
		double tmp = Math.abs(coord);                        
		double deg = Math.floor(tmp);
		tmp = (tmp-deg)*60;
		double min = Math.floor(tmp);
		double sec = (tmp-min)*60;
		// Seconds that round up to 60 carry into the minutes, and 60 minutes into the degrees.
		if (sec >= (seconds2Decimals ? 59.995 : 59.5)) {
			sec = 0;
			min++;
			if (min == 60) { min = 0; deg++; }
		}
		output = String.format(Locale.US, "%d" + Character.toString((char)0x0B0) + "%02d'" + (seconds2Decimals?"%02.2f":"%02.0f") + "\"%c", (int)deg, (int)min, sec, (char)letter);					
		return output;
	}		

	/**
	 * Inverse of DecimalToDMS for positive parts: 10, 30, 0 with 'S' gives -(10 + 0.5) = -10.5.
	 * Only uppercase S and W negate.
	 */
	public static double DMSToDecimal (double deg, double min, double sec, char pole) {
		double output = deg + (min / 60) + (sec / 3600);
		if ((pole == 'S') || (pole == 'W'))
			output *= -1;
		return output;
	}			
	
	/**
	 * Location.bearingTo gives the initial great-circle bearing in degrees east of true north, in
	 * the range -180..180.
	 */
	public static float BearingTo(LatLng from, LatLng to) {
		return toLocation(from).bearingTo(toLocation(to));
	}
	
	
	/**
	 * Returns points on a circle of radiusInKm around starting, from beginningBearing to
	 * endBearing in 5 degree steps, clockwise when cw, ending exactly on endBearing. Each point
	 * uses the spherical destination formula with angular distance d = radius / 6371 km, the mean
	 * Earth radius.
	 */
	public static ArrayList<LatLng> ArcToPolygon(LatLng starting, double radiusInKm, boolean cw, int beginningBearing, int endBearing) {
		ArrayList<LatLng> ptsArray = new ArrayList<LatLng>();
		
		double rEarth = 6371.0; // .0 to force double
		double d = radiusInKm/rEarth;
		double cosD = Math.cos(d);
		double sinD = Math.sin(d);
		
		// normalized bearings into range 0-360
		if(beginningBearing < 0) beginningBearing += 360;
		if(beginningBearing > 360) beginningBearing -= 360;
		if(endBearing < 0) endBearing += 360;
		if(endBearing > 360) endBearing -= 360;
		
		// rolling values
		double radBrg;
		double lat2;
		double lon2;
		int angleIncrement = 5; //approximatly recommended angle step size
		// normalize bearings to get only smooth and continuous arcs
		if(cw) { // going forward in positive direction
			// normalize the bearing range to positive values
			if(beginningBearing >= endBearing) endBearing += 360;
		} else { //going backwards
			// Counterclockwise walks downward, so the beginning is lifted above the end instead,
			// e.g. 10 to 350 becomes 370 down to 350.
			angleIncrement = -angleIncrement;
			// normalize the bearings to positive value range
			if(endBearing >= beginningBearing) beginningBearing += 360;
		}
		
		//Create the array of arrays that form the points of the sector in the correct order and inverted axis
		int numOfEdges = Math.abs((endBearing - beginningBearing) / angleIncrement) + 2;
		// The start trigonometry is computed once because only the bearing changes from point to
		// point.
		double cosLatStart = Math.cos(Math.toRadians(starting.latitude));
		double sinLatStart = Math.sin(Math.toRadians(starting.latitude));
		double lonStart = Math.toRadians(starting.longitude);
		
		for (int i = 0; i < numOfEdges - 1; i++) {
			// intermediate arc points
			radBrg = Math.toRadians(beginningBearing); //conversion
			lat2 = Math.asin( sinLatStart*cosD + cosLatStart*sinD*Math.cos(radBrg) );
			lon2 = lonStart + Math.atan2(Math.sin(radBrg)*sinD*cosLatStart, cosD - sinLatStart*Math.sin(lat2) );
			
			ptsArray.add(new LatLng(  Math.toDegrees(lat2), Math.toDegrees(lon2) ) );
			beginningBearing += angleIncrement;
		}
		
		//fin point
		radBrg = Math.toRadians(endBearing); //conversion
		lat2 = Math.asin( sinLatStart*cosD + cosLatStart*sinD*Math.cos(radBrg) );
		lon2 = lonStart + Math.atan2(Math.sin(radBrg)*sinD*cosLatStart, cosD - sinLatStart*Math.sin(lat2) );
		
		ptsArray.add(new LatLng(  Math.toDegrees(lat2), Math.toDegrees(lon2) ) );
		
		return ptsArray;
    }	
	
	
	/**
	 * Folds an angle into 0..359: 370 gives 10, -30 gives 330, and -400 gives -40 through the
	 * remainder and then 320.
	 */
	public static int Normalize(int v) {
		if (v >= 360)
			return (v % 360);
		else if (v < -360)
			return Normalize((v % 360));
		else if (v < 0)
			return Normalize(360 + v);
		else
			return v;
	}

	/**
	 * Location.distanceTo returns metres as a float, which is widened here to double.
	 */
	public static double DistanceBetween(LatLng ll1, LatLng ll2) {
		Location l1 = new Location("gps");
		Location l2 = new Location("gps");
		l1.setLatitude(ll1.latitude);
		l1.setLongitude(ll1.longitude);		
		l2.setLatitude(ll2.latitude);
		l2.setLongitude(ll2.longitude);		
		return l1.distanceTo(l2);
	}
	
	/**
	 * Measures the ground distance between two diagonally adjacent screen pixels near the top-left
	 * corner, so the result is metres per pixel along the diagonal.
	 */
	public static double getPixelInMeters(Projection pro) {
		Point pixelX1 = new Point(1,1);
		Point pixelX2 = new Point(2,2);
		LatLng posX1 = pro.fromScreenLocation(pixelX1);
		LatLng posX2 = pro.fromScreenLocation(pixelX2);
		return GeoHelper.DistanceBetween(posX1, posX2);		
	}

	public static LatLngBounds getCircleBounds(LatLng centerPoint, double radiusInMeters)
	{			
	    // Latitude half-height in degrees comes from a fixed metres-per-degree divisor. The
	    // longitude half-width is scaled by 1 / cos(latitude) because longitude degrees shrink
	    // toward the poles; at 60 degrees cos is 0.5, so the width doubles.
	    double lati = radiusInMeters / 111325d;
	    double longi = (1 / Math.cos(Math.toRadians(centerPoint.latitude)) * radiusInMeters) / 111325d; 			

	    LatLng SW = new LatLng((centerPoint.latitude - lati),(centerPoint.longitude - longi));						
	    LatLng NE = new LatLng((centerPoint.latitude + lati),(centerPoint.longitude + longi));						
	    return new LatLngBounds(SW, NE);				
	}	
}
