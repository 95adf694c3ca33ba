/*
 * Converts pressure in millibars to altitude in metres using the standard-atmosphere formula, so
 * 1013.25 mb gives 0 m.
 */
package com.alvoto.helpers;

public final class BarometerHelper {
    // International standard atmosphere
    private final static float PRESSURE_STANDARD = 1013.25f;
    private final static float coef = 0.19029495f;

    public static float getAltitudeFromPressure(float pressureMB) {
        return (float) ((1.0 - Math.pow(pressureMB / PRESSURE_STANDARD, coef)) * 44330.0);
    }
}
