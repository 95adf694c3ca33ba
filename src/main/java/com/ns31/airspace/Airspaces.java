/*
 * Keeps the loaded airspaces together with per-class default border colors, area colors and
 * visibility flags. It derives three views from them: a combined bounds builder, the airspaces
 * whose rectangle contains a location, and the airspaces whose floor lies at or below a ceiling.
 * setAirspaces must be called before getBounds, getInBoundAirspaces(LatLng) or setCeiling, since
 * those iterate the list and neither the constructor nor clear creates it. The combined bounds are
 * gathered lazily and reset whenever a new list is set.
 */
package com.ns31.airspace;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Airspaces {

    private ArrayList<Airspace> mAirspaces;
    private ArrayList<Airspace> mInBoundAirspaces;
    private ArrayList<Airspace> mFilteredAirspaces;
    private HashMap<Airspace.AirspaceClass, Integer> mBorderColors;
    private HashMap<Airspace.AirspaceClass, Integer> mAreaColors;
    private HashMap<Airspace.AirspaceClass, Boolean> mIsAirspaceClassVisible;
    private String mFileName;

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public ArrayList<Airspace> getAirspaces() {
        return mAirspaces;
    }

    public void setAirspaces(ArrayList<Airspace> airspaces) {
        // Stores the caller's list and resets the bounds, so the next getBounds call gathers them
        // from the new list. The filtered list is rebuilt only on the next setCeiling call.
        mAirspaces = airspaces;

        // set is ready
        isBoundsReady = false;
        mBounds = new LatLngBounds.Builder();
    }

    /**
     * Result of the last getInBoundAirspaces(LatLng) call; null before the first one.
     */
    public ArrayList<Airspace> getInBoundAirspaces() {
        return mInBoundAirspaces;
    }

    public ArrayList<Airspace> getFilteredAirspaces() {
        return mFilteredAirspaces;
    }

    /**
     * Returns the builder, not a built rectangle, so the caller must call build. Each airspace
     * adds the two corners of its bounds once, and airspaces without bounds are skipped.
     */
    public LatLngBounds.Builder getBounds() {
        if (!isBoundsReady) {
            isBoundsReady = true;
            for (Airspace airspace : mAirspaces) {
                if (airspace.getBounds() != null) {
                    mBounds.include(airspace.getBounds().northeast);
                    mBounds.include(airspace.getBounds().southwest);
                }
            }
        }
        return mBounds;
    }

    private LatLngBounds.Builder mBounds;
    private boolean isBoundsReady;

    public int getCeiling() {
        return mCeiling;
    }

    public void setCeiling(int ceiling) {
        mCeiling = ceiling;
        // Filtering happens only here, so the filtered list reflects the list and ceiling at the
        // time of this call.
        filterAirspaces();
    }

    private int mCeiling;


    /**
     * Unboxes the stored value, so a class with no color set throws NullPointerException; the same
     * holds for getDefaultAreaColor and isAirspaceClassVisible.
     */
    public int getDefaultBorderColor(Airspace.AirspaceClass airspaceClass) {
        return mBorderColors.get(airspaceClass);
    }

    public void setDefaultBorderColor(Airspace.AirspaceClass airspaceClass, int color) {
        mBorderColors.put(airspaceClass, color);
    }

    public int getDefaultAreaColor(Airspace.AirspaceClass airspaceClass) {
        return mAreaColors.get(airspaceClass);
    }

    public void setDefaultAreaColor(Airspace.AirspaceClass airspaceClass, int color) {
        mAreaColors.put(airspaceClass, color);
    }

    public void setAirspaceClassIsVisible(Airspace.AirspaceClass airspaceClass, boolean isVisible) {
        mIsAirspaceClassVisible.put(airspaceClass, isVisible);
    }

    public boolean isAirspaceClassVisible(Airspace.AirspaceClass airspaceClass) {
        return mIsAirspaceClassVisible.get(airspaceClass);
    }

    public Airspaces() {
        clear();
    }

    /**
     * Resets the bounds, the per-class maps and the filtered list, but leaves the airspace list,
     * in-bound list, file name and ceiling as they are.
     */
    public void clear() {
        isBoundsReady = false;
        mBounds = new LatLngBounds.Builder();
        mBorderColors = new HashMap<>();
        mAreaColors = new HashMap<>();
        mIsAirspaceClassVisible = new HashMap<>();
        mFilteredAirspaces = new ArrayList<>();


    }

    /**
     * Tests only each airspace's bounding rectangle, not its outline, and a null location yields
     * an empty list. Each call replaces the previous result with a new list.
     */
    public List<Airspace> getInBoundAirspaces(LatLng location) {
        mInBoundAirspaces = new ArrayList<>();

        for (Airspace airspace : mAirspaces) {
            if (airspace.getBounds() != null && location != null) {
                if (airspace.getBounds().contains(location)) {
                    mInBoundAirspaces.add(airspace);
                }
            }
        }
        return mInBoundAirspaces;
    }

    private void filterAirspaces() {
        if (mFilteredAirspaces == null) {
            mFilteredAirspaces = new ArrayList<>();
        } else {
            mFilteredAirspaces.clear();
        }

        for (Airspace airspace : mAirspaces) {
            // The comparison is inclusive: a floor of FL 65 gives 6500 feet, which is kept for a
            // ceiling of 7000 or 6500 and dropped for 6000.
            if (airspace.getLowerLimit() <= mCeiling) {
                mFilteredAirspaces.add(airspace);
            }
        }
    }
}
