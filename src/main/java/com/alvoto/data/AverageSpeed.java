/*
 * Keeps a running mean of speed samples without storing them.
 */
package com.alvoto.data;

public class AverageSpeed {
	private float mAverageSpeed = 0;
	private int mNbSample = 0;

	public float getAverageSpeed() {
		return mAverageSpeed;
	}

	public int getNbSample() {
		return mNbSample;
	}

	public void AddSpeedSample(float speedSample) {
		if (mNbSample == 0) {
			mAverageSpeed = speedSample;
			mNbSample = 1;
		} else {
			// The old count multiplies before the increment: an average of 10 over 2 samples plus
			// 16 gives (20 + 16) / 3 = 12.
			mAverageSpeed = (mAverageSpeed * mNbSample + speedSample) / ++mNbSample;
		}
	}
}
