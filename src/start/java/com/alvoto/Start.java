/*
 * The test method is one script in three stages. First it sets up storage, permissions and the
 * server before the activity is built. Then it replays the GPX trkpt elements, keeping the main
 * looper in step with the fixes. Last it reports from views, the map and the AlvoTo folder. texts
 * flattens any view tree to its text and is reused by AppTest.
 */
package com.alvoto;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvoto.stubs.StubServer;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Instant;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Starts AlvoTo on this machine: Robolectric is the phone. Storage is mounted, permissions are
 * granted and the stand-in servers run; AlvoToActivity opens, the fixes of the GPX track named by
 * -Dtrack come through the GPS provider at the track's pace, then each instrument is printed and
 * the screen is written to the PNG named by -Dpng.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class Start {

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		StubServer server = StubServer.start();
		AlvoToActivity activity = Robolectric.buildActivity(AlvoToActivity.class).setup().get();

		LocationManager locationManager = app.getSystemService(LocationManager.class);
		// Each trkpt must carry lat and lon attributes and ele and time children, or parsing this
		// point throws.
		NodeList points = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(System.getProperty("track", "src/start/resources/track.gpx"))).getElementsByTagName("trkpt");
		Location previous = null;
		String status = "";
		for (int i = 0; i < points.getLength(); i++) {
			Element point = (Element) points.item(i);
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(Double.parseDouble(point.getAttribute("lat")));
			fix.setLongitude(Double.parseDouble(point.getAttribute("lon")));
			fix.setAltitude(Double.parseDouble(point.getElementsByTagName("ele").item(0).getTextContent()));
			// Instant.parse needs an ISO-8601 time with a zone. These times set the pace of the
			// replay below.
			fix.setTime(Instant.parse(point.getElementsByTagName("time").item(0).getTextContent()).toEpochMilli());
			fix.setAccuracy(5);
			if (previous != null) {
				// A receiver gives speed and track with each fix; the GPX holds only positions.
				long millis = Math.max(1, fix.getTime() - previous.getTime());
				fix.setSpeed(previous.distanceTo(fix) * 1000f / millis);
				fix.setBearing(previous.bearingTo(fix));
				// Real time and the looper's clock both advance by the gap, so code timed by
				// either clock sees the same spacing as the fix times.
				Thread.sleep(millis);
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
			}
			// The fix is stamped after the wait, so it is current against the elapsed-realtime
			// clock that idleFor just moved.
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(locationManager).simulateLocation(fix);
			// Runs the work the fix posted before the status view is read.
			shadowOf(Looper.getMainLooper()).idle();
			previous = fix;
			// Only changes are printed, one line per status step. status starts empty, so the
			// first non-empty status always prints.
			if (!status.equals(texts(activity.findViewById(R.id.flight_status)))) {
				status = texts(activity.findViewById(R.id.flight_status));
				System.out.println("Fix " + (i + 1) + ", status: " + status);
			}
		}

		View screen = activity.getWindow().getDecorView();
		for (String title : activity.getResources().getStringArray(R.array.instrument_titles)) {
			System.out.println(title + ": " + texts(screen.findViewWithTag(title)));
		}
		System.out.println("Position: " + texts(screen.findViewById(R.id.location)));
		((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(
				map -> System.out.println("Map: " + map.getPolylines().size() + " lines (trail and route), camera at " + map.getCameraPosition().target));
		// The map callback may be posted to the main looper; idling here runs it before the file
		// listing.
		shadowOf(Looper.getMainLooper()).idle();
		for (File file : new File(Environment.getExternalStorageDirectory(), "AlvoTo").listFiles()) {
			System.out.println("AlvoTo/" + file.getName() + ": " + file.length() + " bytes");
		}

		// The bitmap takes the decor view's laid-out size, which the w411dp-h731dp qualifiers fix.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(System.getProperty("png", "target/cockpit.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		server.stop();
	}

	/**
	 * Works depth-first. A TextView yields its text plus a space, and its children are not
	 * visited. A ViewGroup joins its children's results in order. Any other view, or null, gives
	 * "". Example: a group holding "Speed" and "36.0" gives "Speed 36.0 ".
	 */
	static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + " ";
		}
		String result = "";
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				result += texts(((ViewGroup) view).getChildAt(i));
			}
		}
		return result;
	}
}
