/*
 * Computes a compass bearing and a g-force value from the magnetometer and accelerometer, and
 * pushes both to a Delegate on every sensor event. Each sensor's raw values are low-pass filtered,
 * with the previous filtered array kept as that filter's history. Orientation is recomputed only
 * when a sample has arrived since the last successful computation; otherwise the cached
 * orientation is reused. Events flow only between RegisterSensors and UnregisterSensors.
 */
package com.alvoto.managers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.alvoto.helpers.FilterHelper;

public class CompassManager implements SensorEventListener {
	private final SensorManager mSensorManager;
	private final Sensor mMagneticSensor;
	private final Sensor mAccelerometerSensor;
	private Context mCtx;
	/**
	 * Last computed g-force. It starts at 1 g and is returned unchanged until the first
	 * accelerometer sample.
	 */
	private float mGForceCache = 1.00f;
	/**
	 * Last bearing sent to the delegate, used to suppress repeats of the same value.
	 */
	private float mBearingCache = 0.00f;
	/**
	 * Number of quarter turns added to the bearing, 90 degrees each.
	 */
	private int mRotationIndex;
	private float[] orientationDataCache;
	private float[] accelValues;
	private float[] magValues;
	Delegate delegate;
	private boolean mSensorsRegistered;
	private boolean mSensorHasNewData;
	
    /**
     * Filter history, replaced by each filtered result, so the first sample is filtered against an
     * all-zero array.
     */
    private float []oldAccelValues = new float[3];
    private float []oldMagValues = new float[3];

	public CompassManager(Context ctx, Delegate d) {
		mCtx = ctx;
		delegate = d;

		mSensorManager = (SensorManager) mCtx.getSystemService(Context.SENSOR_SERVICE);
		mMagneticSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorsRegistered = false;
		setSensorHasNewData(false);
	}

	public synchronized void setRotationIndex(int index) {
		mRotationIndex = index;
	}

	private synchronized float[] getAccelValues() {
		return accelValues;
	}

	private synchronized void setAccelValues(float[] values) {
		accelValues = FilterHelper.lowPass(values, oldAccelValues);
		oldAccelValues = accelValues;
	}

	private synchronized float[] getMagValues() {
		return magValues;
	}

	private synchronized void setMagValues(float[] values) {
		magValues = FilterHelper.lowPass(values, oldMagValues);
		oldMagValues = magValues;
	}
	
	private synchronized boolean getSensorHasNewData() {
		return mSensorHasNewData;
	}
	
	private synchronized void setSensorHasNewData(boolean value) {
		mSensorHasNewData = value;
	}

	private synchronized void setOrientationData(float[] values) {
		orientationDataCache = values;
	}

	private synchronized float[] getOrientationData() {
		// Until both sensors have reported and getRotationMatrix has succeeded once, this returns
		// null. After a failed matrix computation the new-data flag stays set, so the next call
		// retries.
		if (getSensorHasNewData() && getMagValues() != null && getAccelValues() != null) {
			float[] R = new float[16];
			float[] I = new float[16];

			// for getOrientation
			boolean success = SensorManager.getRotationMatrix(R, I, getAccelValues(), getMagValues());
			if (success) {
				// A new array each time, so an array handed to an earlier caller is not
				// overwritten.
				setOrientationData(new float[3]);
				SensorManager.getOrientation(R, orientationDataCache);
				setSensorHasNewData(false);;
			}
		}
		return orientationDataCache;
	}

	public synchronized boolean isActive() {
		return mSensorsRegistered;
	}

	public float getBearing() {
		float vOrientationData[] = getOrientationData();
		if (vOrientationData == null) {
			return 0.00f;
		}
		// Element 0 is the azimuth in radians. Example: -1.0 rad gives -57.3 degrees; with
		// rotation index 1 it becomes 32.7, which rounds to 33.
		float fBearingTmp = vOrientationData[0] * (180.00f / (float) Math.PI);
		return (float) Math.round(fBearingTmp + mRotationIndex * 90);
	}

	public float getPositiveBearing() {
		float bearing = getBearing();
		// Maps negative bearings, and those of 360 or more that a rotation index can produce,
		// into 0..360.
		if (bearing < 0) {
			// One wrap step in each direction. Example: -30 becomes 330, and 179 with index 3
			// gives 449, which becomes 89.
			bearing = bearing + 360.00f;
		} else if (bearing >= 360.00f) {
			bearing = bearing - 360.00f;
		}
		return bearing;
	}

	public float getGForce() {
		if (getAccelValues() != null) {
			// Length of the acceleration vector divided by standard gravity; for example (0, 0,
			// 9.81) gives about 1.0.
			mGForceCache = (float) Math.sqrt((Math.pow(getAccelValues()[0], 2) + Math.pow(getAccelValues()[1], 2) + Math.pow(getAccelValues()[2], 2))) / SensorManager.GRAVITY_EARTH;
		}
		return mGForceCache;
	}

	public void UnregisterSensors() {
		if (mSensorsRegistered) {
			if (mMagneticSensor != null) {
				mSensorManager.unregisterListener(this, mMagneticSensor);
			}

			if (mAccelerometerSensor != null) {
				mSensorManager.unregisterListener(this, mAccelerometerSensor);
			}
			setSensorHasNewData(false);;
			mSensorsRegistered = false;
		}
	}

	public void RegisterSensors() {
		if (!mSensorsRegistered) {
			if (mMagneticSensor != null) {
				mSensorManager.registerListener(this, mMagneticSensor, SensorManager.SENSOR_DELAY_UI);
			}

			if (mAccelerometerSensor != null) {
				mSensorManager.registerListener(this, mAccelerometerSensor, SensorManager.SENSOR_DELAY_UI);
			}
			// Registration marks data as new, so the first bearing request after it tries to
			// recompute orientation.
			setSensorHasNewData(true);;
			mSensorsRegistered = true;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Only the two subscribed sensor types update state, but every event still triggers a
		// bearing check and a g-force report.
		switch (event.sensor.getType()) {
		case Sensor.TYPE_MAGNETIC_FIELD:
			setMagValues(event.values.clone());
			setSensorHasNewData(true);;
			break;
		case Sensor.TYPE_ACCELEROMETER:
			setAccelValues(event.values.clone());
			setSensorHasNewData(true);;
			break;
		}
		float fBearing = getPositiveBearing();
		// Bearings are rounded to whole degrees, so the delegate hears only whole-degree changes,
		// while g-force is sent on every event.
		if (fBearing != mBearingCache) {
			delegate.receivedBearing(fBearing);
			mBearingCache = fBearing;
		}
		delegate.receivedGForce(getGForce());
	}

	public interface Delegate {
		public void receivedBearing(float fBearing);

		public void receivedGForce(float fGForce);
	}
}
