package com.alvoto;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Shared set-up of the tests: a phone with storage mounted and permissions granted, the cockpit
 * started from AlvoToActivity, and fixes through the GPS provider.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected SharedPreferences preferences;

	@Before
	public void setUpPhone() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	protected static AlvoToActivity startCockpit() {
		return startCockpitController().get();
	}

	protected static ActivityController<AlvoToActivity> startCockpitController() {
		ActivityController<AlvoToActivity> controller = Robolectric.buildActivity(AlvoToActivity.class).setup();
		idle();
		return controller;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A fix from the GPS provider, as a receiver gives it. */
	protected static Location fix(double lat, double lon, double alt, float speed, float bearing) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAltitude(alt);
		location.setSpeed(speed);
		location.setBearing(bearing);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	/** Sends the fix through the GPS provider, one second after the one before. */
	protected static void sendFix(Location location) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		shadowOf(manager).simulateLocation(location);
		idle();
	}

	/**
	 * A flight: ten fixes on the ground, flightFixes fixes at 12 m/s heading north-east while
	 * climbing 2 m a fix, then fixes at rest until landing is detected (the landing delay setting
	 * is 0 s in the tests that call this).
	 */
	protected static Location fly(double lat, double lon, int flightFixes) throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			sendFix(fix(lat, lon, 500, 0, 0));
		}
		double alt = 500;
		for (int i = 0; i < flightFixes; i++) {
			lat += 0.00008;
			lon += 0.00011;
			alt += 2;
			sendFix(fix(lat, lon, alt, 12, 45));
		}
		for (int i = 0; i < 12; i++) {
			Thread.sleep(2);
			sendFix(fix(lat, lon, alt, 0, 0));
		}
		return fix(lat, lon, alt, 0, 0);
	}

	protected static GoogleMap map(Activity activity) {
		final GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		idle();
		return map[0];
	}

	/** The texts of a view and its children, in order, each followed by a space. */
	protected static String texts(View view) {
		return Start.texts(view);
	}

	/** The texts of the cockpit's instrument with that title (its tag). */
	protected static String instrument(Activity activity, String title) {
		return texts(activity.getWindow().getDecorView().findViewWithTag(title));
	}

	/** Taps the cockpit's instrument with that title (its tag). */
	protected static void tap(Activity activity, String title) {
		activity.getWindow().getDecorView().findViewWithTag(title).findViewById(R.id.instrumentLayout).performClick();
	}

	protected static File appFolder() {
		File folder = new File(Environment.getExternalStorageDirectory(), "AlvoTo");
		folder.mkdirs();
		return folder;
	}

	protected static File writeFile(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(text);
		}
		return file;
	}

	/** Hands the result to the activity that started the last activity for a result. */
	protected static void answer(Activity activity, int resultCode, Intent data) {
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(started, resultCode, data);
		idle();
	}
}
