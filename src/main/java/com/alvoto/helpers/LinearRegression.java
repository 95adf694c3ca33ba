package com.alvoto.helpers;

import java.util.ArrayDeque;

/**
 * Least-squares line through the samples whose x lies within the x span of the latest one.
 */
public class LinearRegression {
    private final ArrayDeque<double[]> mSamples = new ArrayDeque<double[]>();
    private double mXspan;

    public void setXspan(double xspan) {
        mXspan = xspan;
    }

    /**
     * Samples are expected in increasing x; those older than the span are dropped.
     */
    public void addSample(double x, double y) {
        mSamples.addLast(new double[]{x, y});
        while (mSamples.peekFirst()[0] < x - mXspan) {
            mSamples.removeFirst();
        }
    }

    /**
     * Slope m of y = mx + b. Throws ArithmeticException when the samples span no x (fewer than
     * two distinct x values).
     */
    public double getSlope() {
        double meanX = 0, meanY = 0;
        for (double[] s : mSamples) {
            meanX += s[0];
            meanY += s[1];
        }
        meanX /= mSamples.size();
        meanY /= mSamples.size();
        // Centred sums, so large x values such as millisecond timestamps keep their precision.
        double sxy = 0, sxx = 0;
        for (double[] s : mSamples) {
            sxy += (s[0] - meanX) * (s[1] - meanY);
            sxx += (s[0] - meanX) * (s[0] - meanX);
        }
        if (sxx == 0) {
            throw new ArithmeticException("No x span");
        }
        return sxy / sxx;
    }
}
