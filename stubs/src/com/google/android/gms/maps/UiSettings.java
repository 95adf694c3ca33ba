// Stand-in for Google Play services' maps client (play-services-maps), which Maven Central does not serve.
// Only the members this app calls; the map keeps what it is given so tests can read it back.
package com.google.android.gms.maps;

/** The stand-in map has no gestures or controls, so these settings change nothing. */
public final class UiSettings {
	public void setRotateGesturesEnabled(boolean enabled) {}
	public void setZoomControlsEnabled(boolean enabled) {}
	public void setTiltGesturesEnabled(boolean enabled) {}
	public void setCompassEnabled(boolean enabled) {}
	public void setZoomGesturesEnabled(boolean enabled) {}
}
