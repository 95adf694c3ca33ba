/*
 * Fixed unit factors; factorToFeetPerMinute is feet per metre (3.28084) times 60.
 */
package com.alvoto.helpers;

public class ConversionHelper {
    public final static float factorToMph = 2.2369F;
    public final static float factorToKmH = 3.6F;
    public final static float factorToKM = 1000F;
    public final static float factorToMile = 1609.344F;
    public final static float factorToKnot = 1.9438F;
    public final static float factorToNM = 1852F;
    public final static float factorToFeetPerMinute = 196.85039F;
    public final static float factorToFeetPerSecond = 3.28084F;
    public final static double factorToFeet = 3.2808399D;

}
