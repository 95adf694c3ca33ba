/*
 * Exponential smoothing: each new sample moves the output toward it by the fraction dampingFactor.
 */
package com.alvoto.helpers;

public class IIRFilter {
    private float current = Float.NaN;

    private boolean mFirstTime = true;
    private float dampingFactor = 1.0F;

    public float getDampingFactor() {
        return dampingFactor;
    }

    public void setDampingFactor(float dampingFactor) {
        this.dampingFactor = dampingFactor;
    }

    /**
     * The first sample, or any sample after a NaN state, is taken as it is. With damping 0.2,
     * current 10 and sample 20, the result is 12; a damping of 1.0 simply tracks the latest
     * sample.
     */
    public void addSample(float sample) {
        if (mFirstTime) {
            mFirstTime = false;
            current = sample;
        } else if (Float.isNaN(current)) {
            current = sample;
        } else {
            current = dampingFactor * sample + (1.0F - dampingFactor) * current;
        }
    }

    public float get() {
        return current;
    }
}
