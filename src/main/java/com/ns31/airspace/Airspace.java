/*
 * Models one airspace: its name, class, floor and ceiling, border and area colors, and its
 * outline. The outline is either a list of points built from single points and arcs, or a center
 * and radius. addPoint and both addArc methods append to points and feed a bounds builder, which
 * getBounds turns into a rectangle on its first call; addCircle stores its rectangle directly. The
 * map Polygon or Circle is attached through setPolygon or setCircle, and setVisible forwards
 * visibility to whichever of them this airspace uses.
 */
package com.ns31.airspace;

import android.graphics.Color;
import android.location.Location;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;
import com.ns31.commons.helpers.GeoHelper;

import java.util.ArrayList;

public class Airspace {
    // name
    public String mName;
    // floor
    private Elevation mFloor;
    private Elevation mCeiling;
    //border color
    private int mBorderColor;
    private int mAreaColor;
    // the polygon
    private Polygon mPolygon;
    public ArrayList<LatLng> points = new ArrayList<>();
    /**
     * Read by addArc when each arc is added, so the direction must be set before that arc is
     * added.
     */
    public boolean isClockwise = true;
    /**
     * Set by addPoint and addArc; getBounds checks it to decide whether to build bounds from the
     * collected points.
     */
    public boolean isPolygon = false;

    private Circle mCircle;
    /**
     * Set only by addCircle, which also fills Center and Radius.
     */
    public boolean isCircle = false;
    public LatLng Center;
    public double Radius;


    // bounds
    private LatLngBounds mBounds;

    private boolean mHasCustomAreaColor = false;
    private boolean mHasCustomBorderColor = false;
    private boolean mIsVisible;


    private AirspaceClass mEClass;
    private int mStartingLine;
    private int mEndingLine;

    public AirspaceClass getAirClass() {
        return mEClass;
    }

    public void setAirClass(AirspaceClass airspaceclass) {
        mEClass = airspaceclass;
    }

    /**
     * Matching is exact and case sensitive, so "a" or any unlisted text gives UNKNOWN. No text
     * maps to GP, and a null argument throws NullPointerException.
     */
    public void setAirClass(String airspaceclass) {
        if (airspaceclass.equals("A")) mEClass = AirspaceClass.A;
        else if (airspaceclass.equals("B")) mEClass = AirspaceClass.B;
        else if (airspaceclass.equals("C")) mEClass = AirspaceClass.C;
        else if (airspaceclass.equals("D")) mEClass = AirspaceClass.D;
        else if (airspaceclass.equals("E")) mEClass = AirspaceClass.E;
        else if (airspaceclass.equals("P")) mEClass = AirspaceClass.P;
        else if (airspaceclass.equals("R")) mEClass = AirspaceClass.R;
        else if (airspaceclass.equals("Q")) mEClass = AirspaceClass.Q;
        else if (airspaceclass.equals("TMZ")) mEClass = AirspaceClass.TMZ;
        else if (airspaceclass.equals("CTR")) mEClass = AirspaceClass.CTR;
        else if (airspaceclass.equals("W")) mEClass = AirspaceClass.W;
        else mEClass = AirspaceClass.UNKNOWN;

    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public Elevation getFloor() {
        return mFloor;
    }

    public void setFloor(Elevation floor) {
        mFloor = floor;
    }

    /**
     * Converts the floor to feet through Elevation; a floor must be set first or this throws
     * NullPointerException.
     */
    public int getLowerLimit() {
        return mFloor.getLimitInFeet();
    }

    public Elevation getCeiling() {
        return mCeiling;
    }

    public void setCeiling(Elevation ceiling) {
        mCeiling = ceiling;
    }

    /**
     * Same rule as getLowerLimit, applied to the ceiling.
     */
    public int getUpperLimit() {
        return mCeiling.getLimitInFeet();
    }


    @Override
    public String toString() {
        return mName;
    }

    public boolean HasCustomBorderColor() {
        return mHasCustomBorderColor;
    }

    public int getBorderColor() {
        return mBorderColor;
    }

    /**
     * Stores the color as given and leaves HasCustomBorderColor unchanged, unlike the RGB
     * overload.
     */
    public void setBorderColor(int borderColor) {
        mBorderColor = borderColor;
    }

    /**
     * Packs the components at full opacity and marks the color as custom.
     */
    public void setBorderColor(int red, int green, int blue) {
        mBorderColor = Color.argb(255, red, green, blue);
        mHasCustomBorderColor = true;
    }

    public boolean hasCustomAreaColor() {
        return mHasCustomAreaColor;
    }

    public int getAreaColor() {
        return mAreaColor;
    }

    /**
     * Stores the color as given without setting the custom flag.
     */
    public void setAreaColor(int areaColor) {
        mAreaColor = areaColor;
    }

    public void setAreaColor(int red, int green, int blue) {
        mAreaColor = Color.argb(255, red, green, blue);
        mHasCustomAreaColor = true;
    }

    /**
     * The flag is kept even when no shape is attached. A polygon takes precedence; the circle is
     * updated only when the airspace is not a polygon or has no polygon attached.
     */
    public void setVisible(boolean visible) {
        mIsVisible = visible;
        if (isPolygon && mPolygon != null) {
            mPolygon.setVisible(visible);
            return;
        }
        if (isCircle) {
            if (mCircle != null)
                mCircle.setVisible(visible);
        }
    }

    public boolean isVisible() {
        return mIsVisible;
    }
    public Polygon getPolygon() {
        return mPolygon;
    }
    public void setPolygon(Polygon polygon) {
        mPolygon = polygon;
    }
    public ArrayList<LatLng> getPoints() {
        return points;
    }

    public Circle getCircle() {
        return mCircle;
    }
    public void setCircle(Circle circle) {
        mCircle = circle;
    }

    /**
     * For a polygon, the rectangle is built once on the first call, so all points must be added
     * before then; points added later do not change the cached result. For a circle, the value set
     * by addCircle is returned.
     */
    public LatLngBounds getBounds() {
        if (isPolygon && !isBoundsReady) {
            isBoundsReady = true;
            mBounds = mBoundBuilder.build();
        }
        return mBounds;
    }
    private LatLngBounds.Builder mBoundBuilder = new LatLngBounds.Builder();
    private boolean isBoundsReady = false;

    public void addPoint(LatLng latLng) {
        points.add(latLng);
        isPolygon = true;
        mBoundBuilder.include(latLng);
    }

    /**
     * Takes the radius from the center-to-start distance in km and both bearings from
     * Location.bearingTo, which gives degrees from -180 to 180. The start bearing is rounded down
     * and the end bearing up, so 45.3 and 120.2 become 45 and 121, which widens the arc to whole
     * degrees.
     */
    public void addArc(LatLng Center, LatLng start, LatLng end) {

        this.Center = Center;

        Location sloc = GeoHelper.toLocation(start);
        Location eloc = GeoHelper.toLocation(end);
        Location cloc = GeoHelper.toLocation(Center);

        float startBearing = cloc.bearingTo(sloc);
        float endBearing = cloc.bearingTo(eloc);
        float distKm = cloc.distanceTo(sloc) / 1000;
        points.addAll(GeoHelper.ArcToPolygon(Center, distKm, isClockwise, (int) Math.floor(startBearing), (int) Math.ceil(endBearing)));
        // Includes every point collected so far, not only the new arc; including a point again
        // leaves the bounds unchanged.
        for (LatLng latLng : points) {
            mBoundBuilder.include(latLng);
        }
        isPolygon = true;
    }

    /**
     * Takes the radius in meters, divided by 1000 to get km, and takes the bearings as given;
     * unlike the other overload, it leaves the Center field unchanged.
     */
    public void addArc(LatLng Center, Double distance, Double startBearing, Double endBearing) {
        float distKm = (float) (distance / 1000);

        points.addAll(GeoHelper.ArcToPolygon(Center, distKm, isClockwise, (int) Math.floor(startBearing), (int) Math.ceil(endBearing)));

        for (LatLng latLng : points) {
            mBoundBuilder.include(latLng);
        }
        isPolygon = true;
    }

    /**
     * Bounds are set right away, because getBounds builds from points only for polygons; isPolygon
     * is left as it is.
     */
    public void addCircle(LatLng Center, double radius) {
        this.Center = Center;
        Radius = radius;
        // set bounds
        mBounds = GeoHelper.getCircleBounds(Center, radius);
        // set is Circle
        isCircle = true;
    }

    public int getStartingLine() {
        return mStartingLine;
    }

    public void setStartingLine(int index) {
        mStartingLine = index;
    }

    public int getEndingLine() {
        return mEndingLine;
    }

    public void setEndingLine(int index) {
        mEndingLine = index;
    }

    /**
     * Holds every value the string form of setAirClass can produce, plus GP, which that method
     * never produces.
     */
    public enum AirspaceClass {
        A, B, C, D, E, R, Q, P, GP, CTR, TMZ, W, UNKNOWN
    }
}
