// Stand-in for Google Play services' maps client (play-services-maps), which Maven Central does not serve.
// Only the members this app calls; the map keeps what it is given so tests can read it back.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws nothing: keeps the shapes, tile overlays, map type, camera and listeners it is given. The
 * get...s() lists below belong to the stand-in only, for tests to read the map back; a shape's
 * remove() takes it out of its list.
 */
public final class GoogleMap {
	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	/** The fragment's view, whose size the projection uses. */
	View view;
	private final List<Marker> mMarkers = new ArrayList<>();
	private final List<Polyline> mPolylines = new ArrayList<>();
	private final List<Polygon> mPolygons = new ArrayList<>();
	private final List<Circle> mCircles = new ArrayList<>();
	private final List<TileOverlay> mTileOverlays = new ArrayList<>();
	private final UiSettings mUiSettings = new UiSettings();
	private int mMapType = MAP_TYPE_NORMAL;
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
	private OnMapClickListener mOnMapClickListener;
	private OnMapLongClickListener mOnMapLongClickListener;
	private OnMarkerClickListener mOnMarkerClickListener;
	private OnMarkerDragListener mOnMarkerDragListener;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		return new Marker(options, mMarkers);
	}

	public Polyline addPolyline(PolylineOptions options) {
		return new Polyline(options, mPolylines);
	}

	public Polygon addPolygon(PolygonOptions options) {
		return new Polygon(options, mPolygons);
	}

	public Circle addCircle(CircleOptions options) {
		return new Circle(options, mCircles);
	}

	public TileOverlay addTileOverlay(TileOverlayOptions options) {
		return new TileOverlay(options, mTileOverlays);
	}

	public void setMapType(int type) {
		mMapType = type;
	}

	public int getMapType() {
		return mMapType;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	public void moveCamera(CameraUpdate update) {
		mCamera = update.change.apply(mCamera);
	}

	/** Moves at once: the stand-in does not animate. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public Projection getProjection() {
		return new Projection(mCamera.target, mCamera.zoom, view.getWidth(), view.getHeight());
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mOnMapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mOnMapLongClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		mOnMarkerDragListener = listener;
	}

	public List<Marker> getMarkers() { return mMarkers; }
	public List<Polyline> getPolylines() { return mPolylines; }
	public List<Polygon> getPolygons() { return mPolygons; }
	public List<Circle> getCircles() { return mCircles; }
	public List<TileOverlay> getTileOverlays() { return mTileOverlays; }
	public OnMapClickListener getOnMapClickListener() { return mOnMapClickListener; }
	public OnMarkerDragListener getOnMarkerDragListener() { return mOnMarkerDragListener; }

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);
		void onMarkerDrag(Marker marker);
		void onMarkerDragEnd(Marker marker);
	}
}
