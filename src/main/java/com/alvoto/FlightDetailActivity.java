/*
 * Shows one recorded flight, named by the "fileName" extra, as an HTML description and a map
 * overlay. onCreate only requests the map; once onMapReady stores it, the file is parsed. Only if
 * parsing succeeds are the description, a red track polyline and takeoff and landing markers
 * drawn. A menu action adds the convex hull of the track points as a blue dashed line. Every
 * drawing step reads the shared parsed flight info and returns early when it is null.
 */
package com.alvoto;

import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ns31.commons.helpers.GiftWrapper;
import com.alvoto.player.KMLInformation;
import com.alvoto.player.KMLPlayerParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FlightDetailActivity extends AppCompatActivity implements OnMapReadyCallback {
	private static final String TAG = FlightDetailActivity.class.getSimpleName();

	private WebView	 details;
	private String	mFlightFileName;
	private KMLInformation mKMLInfo;
	private GoogleMap map;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_flight_detail);
		// The launching intent must carry extras containing "fileName", as KMLFileListActivity
		// supplies.
		mFlightFileName = getIntent().getExtras().getString("fileName");
		initToolbar();
		details = (WebView) findViewById(R.id.details);
		SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// Drawing waits for onMapReady, because the map field stays null until that callback runs.
		fm.getMapAsync(this);
	}

	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar mActionBar = getSupportActionBar();
		if (mActionBar != null) {
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setDisplayShowHomeEnabled(true);
			mActionBar.setTitle(mFlightFileName);
			mActionBar.setIcon(R.drawable.google_earth);
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.flight_detail_menu, menu);
		return (super.onCreateOptionsMenu(menu));
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.detail_action_envelop) {
			// The hull list that drawConvexHull returns is not used here; only its overlay and
			// camera move matter.
			drawConvexHull();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		this.map = map;
		setUpMap();
	}

	private void setUpMap() {
		map.getUiSettings().setRotateGesturesEnabled(true);
		map.getUiSettings().setZoomControlsEnabled(true);
		map.getUiSettings().setTiltGesturesEnabled(true);
		map.getUiSettings().setCompassEnabled(false);
		map.getUiSettings().setZoomGesturesEnabled(true);
		// When parsing fails the map keeps the UI settings above but shows no description, track
		// or markers.
		if (loadKMLFile()) {
			displayDetails();
			drawTrack();
			drawMarkers();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration theConfig) {
		super.onConfigurationChanged(theConfig);
	}

	private boolean loadKMLFile() {
		KMLPlayerParser mKMLParser = new KMLPlayerParser(this);
		// On a failed parse mKMLInfo keeps its previous value, which is null on the first call.
		if (mKMLParser.parse(mFlightFileName)) {
			mKMLInfo = mKMLParser.getKMLInfo();
			return true;
		}
		return false;
	}

	private void displayDetails() {
		if (mKMLInfo == null) {
			return;
		}
		details.loadData(mKMLInfo.getFlightDescription(), "", "");
		// Text zoom of 70 percent shrinks the rendered description; pinch zoom is enabled while
		// the on-screen zoom buttons stay hidden.
		details.getSettings().setTextZoom(70);
		details.getSettings().setBuiltInZoomControls(true);
		details.getSettings().setDisplayZoomControls(false);
	}

	private void drawTrack() {
		if (mKMLInfo == null) {
			return;
		}
		List<Location> locations = mKMLInfo.getLocations();
		// A null list only logs. An empty list adds nothing and leaves the camera alone, which
		// also avoids building bounds from no points, something LatLngBounds.Builder rejects.
		if (locations!= null) {
			PolylineOptions polylineOptions = new PolylineOptions().width(4).color(Color.RED);
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (Location loc : locations) {
				LatLng locInLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());
				polylineOptions.add(locInLatLng);
				builder.include(locInLatLng);
			}
			if (locations.size() > 0) {
				map.addPolyline(polylineOptions);
				int width = getResources().getDisplayMetrics().widthPixels;
				int height = getResources().getDisplayMetrics().heightPixels;
				// Fits all track points into a box the size of the screen, with padding of 10
				// percent of the width: on a 1080-pixel-wide screen that is 108 pixels.
				CameraUpdate camUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, (int) (width * 0.10));
				map.moveCamera(camUpdate);
			}
		} else {
			Log.d(TAG, "There is no location in the KML file.");
		}
	}

	private void drawMarkers() {
		if (mKMLInfo == null) {
			return;
		}

		List<Location> locations = mKMLInfo.getLocations();

		// Markers need more than two points, so a track of one or two points gets a line but no
		// markers. The first point is marked as takeoff in yellow and the last as landing in
		// green.
		if ((locations != null) && (locations.size() > 2)) {
			LatLng takeoff = new LatLng(locations.get(0).getLatitude(), locations.get(0).getLongitude());
			MarkerOptions takeoffMarker = new MarkerOptions().position(takeoff).title(getString(R.string.kml_takeoff_title)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
			map.addMarker(takeoffMarker);

			LatLng landing = new LatLng(locations.get(locations.size() - 1).getLatitude(), locations.get(locations.size() - 1).getLongitude());
			MarkerOptions landingMarker= new MarkerOptions().position(landing).title(getString(R.string.kml_landing_title)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
			map.addMarker(landingMarker);
		}
	}

	private List<Location> drawConvexHull() {
		if (mKMLInfo == null) {
			return null;
		}

		ArrayList<Location> locations = mKMLInfo.getLocations();

		if (locations != null) {
			// GiftWrapper returns the outer boundary points of the track, and the polyline joins
			// them in the order they are returned.
			List<Location> locationsEnvelop = GiftWrapper.getInstance().convexHull(locations);
			// Repeating pattern along the line: a 15-pixel gap, a 30-pixel dash, then another
			// 15-pixel gap.
			List<PatternItem> pattern = Arrays.asList(new Gap(15), new Dash(30), new Gap(15));

                        PolylineOptions polylineOptions = new PolylineOptions().width(6).color(Color.BLUE).pattern(pattern);
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (Location loc : locationsEnvelop) {
				LatLng locInLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());
				polylineOptions.add(locInLatLng);
				builder.include(locInLatLng);
			}
			if (locationsEnvelop.size() > 0) {
				map.addPolyline(polylineOptions);
				int width = getResources().getDisplayMetrics().widthPixels;
				int height = getResources().getDisplayMetrics().heightPixels;
				// Moves the camera onto the hull with the same screen-sized bounds and 10 percent
				// padding as the track view.
				CameraUpdate camUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, (int) (width * 0.10));
				map.moveCamera(camUpdate);
                        }
			// Returns the hull points, or null when there is no parsed info or no location list.
			return locationsEnvelop;
		} else {
			Log.d(TAG, "There is no location in the KML file.");
		}
		return null;
	}
}
