/*
 * Holds an altitude limit as a type plus a number and converts it to feet for comparison.
 */
package com.ns31.airspace;

public class Elevation {

    public static enum ElevationType {
        GND, MSL, STD, FL, UNLTD, UNSET
    }

    private ElevationType mType = ElevationType.UNSET;
    private int mAltitudeInFeet = 0;

    public Elevation() {
    }

    public ElevationType getType() {
        return mType;
    }

    public void setType(ElevationType type) {
        this.mType = type;
    }

    public void setAltitudeInFeet(int altitudeInFeet) {
        this.mAltitudeInFeet = altitudeInFeet;
    }

    /**
     * Only FL scales the stored number, so FL 95 gives 9500 feet; GND, MSL and STD return the
     * number unchanged. UNLTD returns the fixed 99999 whatever is stored, and UNSET, the type of a
     * new Elevation, returns 0.
     */
    public int getLimitInFeet() {
        int limit = 0;
        switch(mType) {
            case GND:
                limit = mAltitudeInFeet;
                break;
            case MSL:
                limit = mAltitudeInFeet;
                break;
            case STD:
                limit = mAltitudeInFeet;
                break;
            case FL:
                limit = mAltitudeInFeet * 100;
                break;
            case UNLTD:
                limit = 99999;
                break;
            case UNSET:
                limit = 0;
                break;
        }

        return  limit;
    }
}
