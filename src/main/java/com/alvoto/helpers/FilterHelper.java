package com.alvoto.helpers;

public final class FilterHelper {
    /**
     * Each call moves the output 10% toward the input. For example, output 0 and input 10 give 1.
     */
    static final float ALPHA = 0.1f;

    /**
     * Simple Low pass filter to smooth accelerometers data.
     * Returns the smoothed data.
     */
    public static float[] lowPass(float[] input, float[] output) {

        // Input is returned unchanged when there is no previous output or the lengths differ.
        if (output == null)
            return input;
        if (input.length != output.length)
            return input;

        for (int i = 0; i < input.length; i++) {
            output[i] = output[i] + ALPHA * (input[i] - output[i]);
        }
        return output;

    }


}
