/*
 * Formats a millisecond duration as zero-padded hours and minutes, or as hours, minutes and
 * seconds, by dividing by each unit length in turn and keeping the remainder for the next unit.
 */
package com.alvoto.helpers;

import java.text.DecimalFormat;

public final class TimespanHelper
{
    private static final long secondInMillis = 1000;
    private static final long minuteInMillis = secondInMillis * 60;
    private static final long hourInMillis = minuteInMillis * 60;


    /**
     * Leftover seconds are dropped, not rounded: 3,725,000 ms gives 1 hour, then 125,000 ms gives
     * 2 minutes, so the result is "01:02".
     */
    public static String ToStringTimespan(long timespanInMillis)
    {
        int[] ints = new int[2];
        ints[1] = (int)(timespanInMillis / hourInMillis);
        timespanInMillis %= hourInMillis;
        ints[0] = (int)(timespanInMillis / minuteInMillis);
        timespanInMillis %= minuteInMillis;

        DecimalFormat zeroMe = new DecimalFormat("00");
        return zeroMe.format(ints[1]) + ":" + zeroMe.format(ints[0]);
    }


    /**
     * Same steps, carried down to seconds, so 3,725,000 ms gives "01:02:05"; the "00" pattern only
     * sets a minimum width, so 100 hours prints as "100".
     */
    public static String ToStringLongTimespan(long timespanInMillis)
    {
        int[] ints = new int[3];
        ints[2] = (int)(timespanInMillis / hourInMillis);
        timespanInMillis %= hourInMillis;
        ints[1] = (int)(timespanInMillis / minuteInMillis);
        timespanInMillis %= minuteInMillis;
        ints[0] = (int)(timespanInMillis / secondInMillis);
        timespanInMillis %= secondInMillis;

        DecimalFormat zeroMe = new DecimalFormat("00");
        return zeroMe.format(ints[2]) + ":" + zeroMe.format(ints[1]) + ":" + zeroMe.format(ints[0]);
    }
}
