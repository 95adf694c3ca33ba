// Stand-in for Google Play services' maps client (play-services-maps), which Maven Central does not serve.
// Only the members this app calls.
package com.google.android.gms.maps.model;

public final class CameraPosition {
	public final LatLng target;
	public final float zoom;
	public final float tilt;
	public final float bearing;

	public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
		this.target = target;
		this.zoom = zoom;
		this.tilt = tilt;
		this.bearing = bearing;
	}

	public static final class Builder {
		private LatLng mTarget;
		private final float mZoom, mTilt, mBearing;

		public Builder(CameraPosition previous) {
			mTarget = previous.target;
			mZoom = previous.zoom;
			mTilt = previous.tilt;
			mBearing = previous.bearing;
		}

		public Builder target(LatLng target) {
			mTarget = target;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(mTarget, mZoom, mTilt, mBearing);
		}
	}
}
