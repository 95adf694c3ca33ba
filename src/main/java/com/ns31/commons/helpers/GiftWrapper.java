package com.ns31.commons.helpers;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * Stateless singleton; getInstance is synchronized so only one instance is created.
 */
public class GiftWrapper {
	private static GiftWrapper instance;
	
	public static synchronized GiftWrapper getInstance() {
		if (instance == null)
			instance = new GiftWrapper();
		return instance;
	}	
	
	/**
	 * Orders by longitude (x), then latitude (y).
	 */
	private class XYOrderComparator implements Comparator<Location> {
		@Override
		public int compare(Location lhs, Location rhs) {
			if (lhs.getLongitude() < rhs.getLongitude()) return -1;
			if (lhs.getLongitude() > rhs.getLongitude()) return 1;
			if (lhs.getLatitude() < rhs.getLatitude()) return -1;
			if (lhs.getLatitude() > rhs.getLatitude()) return 1;
			return 0;
		}
	}
	
    /**
     * Sorts the caller's list in place. With 3 or fewer points the same list object is returned
     * unchanged.
     */
    public List<Location> convexHullGiftWrapping(List<Location> points){
        // We cannot compute a convex hull if there aren't enough points to create a triangle.
        if(points.size() > 3){
            // Sort the points by their x,y order, put the points in order of x position, or y position if x's were equal. 
            Collections.sort(points, new XYOrderComparator());
            // Our initial point, which we know is on the hull.
            Location lastHullPoint = points.get(points.size() -1); 
            // The list to hold our hull points.
            List<Location> hull = new ArrayList<Location>();
            do{ // loop to find all hull points
                // There will always be a point on the hull, as we aren't looking at co-linear points.
                hull.add(lastHullPoint);
                // start with the first point as the candidate endpoint.
                Location endpoint = points.get(0);
                //loop through all points and check if we have found a better endpoint (more clockwise). 
                for(int i = 1; i < points.size(); i++){
                    Location point = points.get(i);
                    // The first test stops the current hull point from being kept as its own
                    // successor.
                    if(endpoint.equals(lastHullPoint) || ccw(point, lastHullPoint, endpoint) == 1){
                        endpoint = point; //found a better candidate as endpoint, save it. 
                    }
                }
                //if the endpoint is the start point, we are done and can return our hull.
                if(endpoint.equals(hull.get(0))){
                    return hull;
                } else { // else we add this point as a part of the hull.
                    lastHullPoint = endpoint;
                }
            } while(true);
        }
        //not enough points for a hull.
        return points;
    }	
    
    // Find the convex hull using gift wrapping (jarvis algorithm)
    public List<Location> convexHull(List<Location> points)
    {
    	// Does not reorder the input. With fewer than 3 points the input list itself is returned.
    	int n = points.size();
        // There must be at least 3 points
        if (n < 3) return points;
   
        // Initialize Result
        Vector<Location> hull = new Vector<Location>();
   
        // Find the leftmost point
        int l = 0;
        // On tied longitudes the lowest index wins.
        for (int i = 1; i < n; i++)
            if (points.get(i).getLongitude() < points.get(l).getLongitude())
                l = i;
   
        // Start from leftmost point, keep moving counterclockwise
        // until reach the start point again
        int p = l, q;
        do
        {
            // Add current point to result
            hull.add(points.get(p));
   
            // Search for a point 'q' such that orientation(p, x,
            // q) is counterclockwise for all points 'x'. The idea
            // is to keep track of last visited most counterclock-
            // wise point in q. If any point 'i' is more counterclock-
            // wise than q, then update q.
            q = (p+1)%n;
            // Only a strict result of 2 replaces q, so collinear candidates never displace the
            // current q.
            for (int i = 0; i < n; i++)
            {
               // If i is more counterclockwise than current q, then
               // update q
               if (orientation(points.get(p), points.get(i), points.get(q)) == 2)
                   q = i;
            }
   
            // Now q is the most counterclockwise with respect to p
            // Set p as q for next iteration, so that q is added to
            // result 'hull'
            p = q;
   
        } while (p != l);  // While we don't come to first point
   
        return hull;
    }    
    
    // To find orientation of ordered triplet (p, q, r).
    // The function returns following values
    // 0 --> p, q and r are colinear
    // 1 --> Clockwise
    // 2 --> Counterclockwise
    public static int orientation(Location p, Location q, Location r)
    {
       // Cross product with longitude as x and latitude as y, so it is planar and does not wrap at
       // the antimeridian. Example: p(0,0), q(1,0), r(1,1) gives val 1 and returns 1.
       double val = (q.getLongitude() - p.getLongitude()) * (r.getLatitude() - q.getLatitude()) -
                     (q.getLatitude() - p.getLatitude()) * (r.getLongitude() - q.getLongitude());
   
       // Exact comparison, with no tolerance for nearly collinear points.
       if (val == 0) return 0;  // colinear
   
       return (val > 0)? 1: 2; // clock or counterclock wise
    }     
    
    // Counter Clock Wise stuff.
    // 0 = collinear
    // 1 = counter clock wise
    // -1 = clock wise
    public static int ccw(Location p1, Location p2, Location p3)
    {
        // Same sign as orientation()'s val for the same triple, so orientation returns 1 exactly
        // when ccw returns 1.
        double o = ( (p2.getLongitude() - p1.getLongitude())*(p3.getLatitude() - p1.getLatitude()) -
                    (p2.getLatitude() - p1.getLatitude())*(p3.getLongitude() - p1.getLongitude()) );
        if(o < 0) return -1; // clock wise
        if(o > 0) return 1; // counter clock wise
        return 0; // collinear
    }    
}
