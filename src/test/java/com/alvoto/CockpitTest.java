/*
 * Drives the cockpit with fixes, sensor events and preference edits, then checks what results.
 * That covers instrument texts, the status, map objects, the drawn HUD and fuel gauge,
 * notifications, log files and the wear broadcast bundle. Tests use AppTest's phone set-up and
 * helpers. runAsyncTasksInline makes every AsyncTask finish inside its execute call, so the idle
 * after each fix is enough to see its result. startCockpitWith registers phone sensors before the
 * activity is set up. sense sends events to the listeners of those sensors, and draw and
 * gaugeColour capture what views paint.
 */
package com.alvoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvoto.helpers.NotificationHelper;
import com.alvoto.tileproviders.OSMDroidTileProvider;
import com.alvoto.tileproviders.OSMMapnikTileProvider;
import com.alvoto.tileproviders.OpenTopoMap;
import com.alvoto.tileproviders.WorldImageryTileProvider;
import com.alvoto.view.FuelGaugeView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.TileOverlay;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

/** The cockpit's jobs, each run from AlvoToActivity (jobs 1, 5 to 11, 13 to 17, 21, 22, 28, 29). */
public class CockpitTest extends AppTest {
	/**
	 * Taken once when the class loads; the flight test spaces its fix times from it at 10 s.
	 */
	private static final long T0 = System.currentTimeMillis();

	@Before
	public void runAsyncTasksInline() {
		// Every AsyncTask runs on the calling thread at execute.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static View view(Activity activity, String tag) {
		return activity.getWindow().getDecorView().findViewWithTag(tag);
	}

	private static String status(Activity activity) {
		// trim drops the trailing space that texts adds.
		return texts(activity.findViewById(R.id.flight_status)).trim();
	}

	/** The cockpit with these phone sensors, added to its SensorManager before it starts. */
	private static ActivityController<AlvoToActivity> startCockpitWith(int... sensorTypes) {
		// Sensors are added after build but before setup, so they exist when the activity's
		// lifecycle methods run.
		ActivityController<AlvoToActivity> controller = Robolectric.buildActivity(AlvoToActivity.class);
		for (int type : sensorTypes) {
			shadowOf(controller.get().getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(type));
		}
		controller.setup();
		idle();
		return controller;
	}

	private static void sense(Activity activity, int type, float... values) {
		SensorManager manager = activity.getSystemService(SensorManager.class);
		// getDefaultSensor returns the sensor startCockpitWith added, and the event goes to
		// listeners registered for it.
		Sensor sensor = manager.getDefaultSensor(type);
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values)
				.setTimestamp(System.nanoTime()).build(), sensor);
	}

	/** The bundle of the last wear broadcast. */
	private static Bundle wear() {
		List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only the last broadcast is read, and it must carry the wear action.
		Intent last = intents.get(intents.size() - 1);
		assertEquals("com.alvoto.wear", last.getAction());
		return last.getBundleExtra("alvoto_bundle");
	}

	private static ShadowLegacyCanvas draw(View view) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		// ShadowLegacyCanvas records draw calls, so tests read drawn circles and text instead of
		// pixels.
		return Shadow.extract(canvas);
	}

	/** The colour of the gauge's level bar as it draws it. */
	private static int gaugeColour(View gauge) {
		final int[] colour = new int[1];
		((FuelGaugeView) gauge).onDraw(new Canvas() {
			@Override
			public void drawRect(RectF rect, Paint paint) {
				colour[0] = paint.getColor();
			}
		});
		return colour[0];
	}

	@Test
	public void startSetsUpCrashReportingPromptsUpgradeAndPlacesInstruments() {
		AlvoToActivity activity = startCockpit();
		assertNotNull(ACRA.getErrorReporter());
		assertEquals(ReportingInteractionMode.DIALOG, ACRA.getConfig().mode());
		assertEquals(activity.getString(R.string.crash_dialog_mail), ACRA.getConfig().mailTo());
		assertTrue(((ALVOTO) activity.getApplication()).isLiteVersion());
		assertEquals(TipsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Each entry of the default layout is "cell:instrument". The view tagged with the cell
		// name must hold the instrument tag as its first child.
		for (String entry : activity.getString(R.string.default_cockpit_layout).split(";")) {
			String[] placement = entry.split(":");
			assertEquals(placement[1], ((ViewGroup) view(activity, placement[0])).getChildAt(0).getTag());
		}
		// bearing sits directly in the instruments container, not in a numbered cell.
		assertEquals(activity.findViewById(R.id.instruments), view(activity, "bearing").getParent());
		assertEquals("Waiting for GPS", status(activity));
	}

	/**
	 * Native graphics and a 411 by 731 dp screen give real text measurements, which the
	 * whole-shown check needs.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w411dp-h731dp")
	public void instrumentTextsShowWholeInTheirCells() {
		AlvoToActivity activity = startCockpit();
		sendFix(fix(45.9, 6.1, 500, 10, 45));
		// Cells p1 to p8 are checked after one fix has filled their texts.
		for (int i = 1; i <= 8; i++) {
			assertShownWhole(view(activity, "p" + i));
		}
	}

	private static void assertShownWhole(View view) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				assertShownWhole(((ViewGroup) view).getChildAt(i));
			}
		} else if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			Rect shown = new Rect();
			text.getGlobalVisibleRect(shown);
			String what = text.getText() + " " + shown;
			// A text passes when its laid-out height and first-line width fit inside the view, and
			// its visible rectangle equals the view's full size, so no cell clips it. Only the
			// first line's width is measured.
			assertTrue(what, text.getHeight() >= text.getLayout().getHeight() && shown.height() == text.getHeight());
			assertTrue(what, text.getWidth() >= text.getLayout().getLineWidth(0) && shown.width() == text.getWidth());
		}
	}

	@Test
	public void altitudeFromFixesSwitchesToMaxAndFeet() {
		AlvoToActivity activity = startCockpit();
		sendFix(fix(45.9, 6.1, 500, 0, 0));
		assertEquals("GPS OK", status(activity));
		sendFix(fix(45.9, 6.1, 480, 0, 0));
		assertEquals("Alt inst 480 m ", instrument(activity, "altitude"));
		tap(activity, "altitude");
		sendFix(fix(45.9, 6.1, 470, 0, 0));
		// After the tap the mode is max. The 470 m fix leaves the 500 m from the first fix shown.
		assertEquals("Alt max 500 m ", instrument(activity, "altitude"));
		preferences.edit().putString("unit_altitude", "1").commit();
		// Unit 1 is feet: 500 / 0.3048 = 1640.4, shown as 1640. The commit alone changes the text,
		// with no new fix.
		assertEquals("Alt max 1640 ft ", instrument(activity, "altitude"));
	}

	@Test
	public void barometerGivesAltitudeAndVarioWhenItIsTheVarioSource() throws Exception {
		preferences.edit().putString("vario_source", "barometer").commit();
		AlvoToActivity activity = startCockpitWith(Sensor.TYPE_PRESSURE).get();
		sense(activity, Sensor.TYPE_PRESSURE, 900f);
		// A reading of 900 hPa gives 989 m. The GPS fix at 500 m then leaves it unchanged, because
		// the barometer is the source.
		assertEquals("Alt inst 989 m ", instrument(activity, "altitude"));
		sendFix(fix(45.9, 6.1, 500, 0, 0));
		assertEquals("Alt inst 989 m ", instrument(activity, "altitude"));
		// The sleep puts time between the two readings, so a 0.1 hPa fall gives a rate. Falling
		// pressure means climbing, hence +.
		Thread.sleep(50);
		sense(activity, Sensor.TYPE_PRESSURE, 899.9f);
		assertTrue(instrument(activity, "vario"), instrument(activity, "vario").contains("+"));
	}

	@Test
	public void varioClimbsWithGpsAltitude() throws Exception {
		AlvoToActivity activity = startCockpit();
		// Three fixes 1 m apart, with 20 ms real time between them; sendFix also adds 1 s of
		// looper time to each.
		for (int alt = 500; alt < 503; alt++) {
			Thread.sleep(20);
			sendFix(fix(45.9, 6.1, alt, 0, 0));
		}
		assertTrue(instrument(activity, "vario"), instrument(activity, "vario").contains("+"));
		tap(activity, "vario");
		assertTrue(instrument(activity, "vario").startsWith("Vario max"));
	}

	@Test
	public void groundSpeedModesAndWindEstimatedInFlight() {
		AlvoToActivity activity = startCockpit();
		sendFix(fix(45.9, 6.1, 500, 10, 45));
		// 10 m/s * 3.6 = 36.0 km/h.
		assertEquals("Speed inst 36.0 km/h ", instrument(activity, "speed"));
		tap(activity, "speed");
		sendFix(fix(45.9, 6.1, 500, 5, 45));
		// In max mode, a slower 5 m/s fix leaves 36.0 shown.
		assertEquals("Speed max 36.0 km/h ", instrument(activity, "speed"));
		tap(activity, "speed");
		// The third mode is average, and a fourth tap wraps back to instant.
		assertTrue(instrument(activity, "speed").startsWith("Speed avg"));
		tap(activity, "speed");
		assertTrue(instrument(activity, "speed").startsWith("Speed inst"));
		// Eight more fixes at 12 m/s move the status to In flight.
		for (int i = 0; i < 8; i++) {
			sendFix(fix(45.9, 6.1, 500, 12, 45));
		}
		assertEquals("In flight", status(activity));
		// A run on one bearing alone leaves wind_speed at -3.6 in the bundle.
		assertEquals(-3.6, wear().getDouble("wind_speed"), 0.01);
		// A circle at 10 m/s in a 4 m/s wind from the west: 14 m/s heading east, 6 m/s heading west.
		for (int bearing = 6; bearing < 360; bearing += 12) {
			// Bearings 6, 18, … 354 give 30 fixes, one every 12°. sin peaks at 90° and bottoms at
			// 270°, where the speeds are 14 and 6.
			sendFix(fix(45.9, 6.1, 500, (float) (10 + 4 * Math.sin(Math.toRadians(bearing))), bearing));
		}
		// 4 m/s * 3.6 = 14.4 km/h; the direction this sampled circle yields is 264.
		assertEquals(14.4, wear().getDouble("wind_speed"), 0.01);
		assertEquals(264, wear().getInt("wind_direction"));
		ShadowLegacyCanvas hud = draw(activity.findViewById(R.id.hud));
		assertTrue(hud.hasDrawnCircle());
		// The HUD's first drawn text is the wind speed rounded: 14.4 becomes "14 km/h".
		assertEquals("14 km/h", hud.getDrawnTextEvent(0).text);
		// 5 km east of take-off, off the map zoomed in: the way home runs west, against the wind, at 6 m/s.
		map(activity).moveCamera(CameraUpdateFactory.zoomTo(15));
		// A degree of longitude is 111320 m times cos(latitude), about 77,470 m at 45.9°, so 5000
		// m east is about 0.0645°.
		sendFix(fix(45.9, 6.1 + 5000 / (111320 * Math.cos(Math.toRadians(45.9))), 500, 14, 90));
		hud = draw(activity.findViewById(R.id.hud));
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < hud.getTextHistoryCount(); i++) {
			texts.add(hud.getDrawnTextEvent(i).text);
		}
		// 5000 m at 6 m/s is about 833 s, 13 min 53 s, drawn as 00:13.
		assertTrue(texts.toString(), texts.contains("00:13"));
	}

	@Test
	public void compassGivesBearingAndG() {
		AlvoToActivity activity = startCockpitWith(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD).get();
		for (int i = 0; i < 100; i++) {
			// 2 g on z and a fixed field are sent 100 times each, so the shown values settle on
			// the steady input.
			sense(activity, Sensor.TYPE_ACCELEROMETER, 0, 0, 2 * SensorManager.GRAVITY_EARTH);
			sense(activity, Sensor.TYPE_MAGNETIC_FIELD, -20, 0, -40);
		}
		assertEquals("Bearing 90 °M ", instrument(activity, "bearing"));
		// 2 * GRAVITY_EARTH / GRAVITY_EARTH = 2.0 G.
		assertEquals("G inst 2.0   ", instrument(activity, "g"));
		tap(activity, "g");
		for (int i = 0; i < 100; i++) {
			sense(activity, Sensor.TYPE_ACCELEROMETER, 0, 0, SensorManager.GRAVITY_EARTH);
		}
		// Max mode keeps 2.0 after the readings fall back to 1 g.
		assertEquals("G max 2.0   ", instrument(activity, "g"));
	}

	@Test
	public void flightFromTakeOffToLandingIsLogged() throws Exception {
		// Landing delay 0 and IGC auto-log on, so the landing writes both a GPX and an IGC file.
		preferences.edit().putString("landing_delay_threshold", "0").putBoolean("igc_auto_log", true).commit();
		// A non-UTC default zone checks that IGC B records are written in UTC; the default is
		// restored after the loop.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
		AlvoToActivity activity = startCockpit();
		double lat = 45.9, lon = 6.1, alt = 500;
		Location takeOff = null, landing = null, previous = null;
		float metres = 0;
		int logged = 0;
		// Ten fixes at rest, twenty at 12 m/s climbing 2 m a fix, then at rest until landing; 10 s apart.
		for (int i = 0; landing == null && i < 60; i++) {
			// Fixes 10 to 29 move 0.00008° north and 0.00011° east each and climb 2 m.
			boolean flying = i >= 10 && i < 30;
			if (flying) {
				lat += 0.00008;
				lon += 0.00011;
				alt += 2;
			}
			Location fix = fix(lat, lon, alt, flying ? 12 : 0, flying ? 45 : 0);
			// Fix times are T0 plus 10 s a fix, apart from the looper's clock.
			fix.setTime(T0 + i * 10000L);
			Thread.sleep(2);
			sendFix(fix);
			if (i == 9) {
				assertEquals("GPS OK", status(activity));
			}
			// This runs before takeOff is set, so the take-off fix counts once, below, and adds no
			// distance. Every later fix up to Grounded adds its step distance and one expected log
			// point.
			if (takeOff != null && !status(activity).equals("Grounded")) {
				metres += previous.distanceTo(fix);
				logged++;
			}
			if (takeOff == null && status(activity).equals("In flight")) {
				takeOff = fix;
				logged++;
			}
			if (status(activity).equals("Grounded")) {
				landing = fix;
			}
			previous = fix;
		}
		TimeZone.setDefault(null);
		assertNotNull(takeOff);
		assertNotNull(landing);
		assertEquals("Distance " + String.format("%.1f", metres / 1000) + " km ", instrument(activity, "distance"));
		assertEquals(metres / 1000, wear().getDouble("distance"), 0.001);
		// 260000 ms is 26 fixes at 10 s each between take-off and landing.
		assertEquals(260000, landing.getTime() - takeOff.getTime());
		// 260 s is 4 min 20 s, shown as 00:04.
		assertEquals("Flight time 00:04 h:mm ", instrument(activity, "flight"));
		File[] gpx = appFolder().listFiles((dir, name) -> name.endsWith(".gpx"));
		assertEquals(1, gpx.length);
		String track = new String(Files.readAllBytes(gpx[0].toPath()));
		// split gives one more piece than there are matches.
		assertEquals(logged, track.split("<trkpt").length - 1);
		assertTrue(track.contains("<trkpt lat=\"" + takeOff.getLatitude() + "\""));
		assertTrue(track.contains("<time>" + Instant.ofEpochSecond(takeOff.getTime() / 1000) + "</time>"));
		File[] igc = appFolder().listFiles((dir, name) -> name.endsWith(".igc"));
		List<String> records = Files.readAllLines(igc[0].toPath()).stream().filter(l -> l.startsWith("B")).collect(Collectors.toList());
		assertEquals(logged, records.size());
		SimpleDateFormat utc = new SimpleDateFormat("HHmmss");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The first B record starts with the take-off time as HHmmss in UTC.
		assertTrue(records.get(0).startsWith("B" + utc.format(takeOff.getTime())));
		List<Integer> colours = new ArrayList<>();
		for (Polyline line : map(activity).getPolylines()) {
			colours.add(line.getColor());
		}
		assertTrue(colours.contains(Color.argb(238, 241, 212, 0)));
		assertTrue(colours.contains(Color.argb(238, 241, 127, 0)));
		// A second take-off ten minutes later: its time counts from it alone.
		for (int i = 0; !status(activity).equals("In flight"); i++) {
			// lon += inside the call moves the fix 0.00011° east each time, heading 90 at 12 m/s,
			// until In flight. Times start 600000 ms, ten minutes, after landing.
			Location fix = fix(lat, lon += 0.00011, alt, 12, 90);
			fix.setTime(landing.getTime() + 600000 + i * 10000L);
			sendFix(fix);
		}
		// 00:00 shows the first flight's four minutes are not carried over.
		assertEquals("Flight time 00:00 h:mm ", instrument(activity, "flight"));
	}

	@Test
	public void positionShownInGpsFormatOpensSarForm() {
		AlvoToActivity activity = startCockpit();
		sendFix(fix(45.5, 6.25, 500, 0, 0));
		// The decimal format gives five places.
		assertEquals("45.50000 6.25000 ", texts(activity.findViewById(R.id.location)));
		preferences.edit().putString("format_gps", "1").commit();
		// Format 1: 45.5° is 45°30'00"N and 6.25° is 6°15'00"E.
		assertEquals("45°30'00\"N 6°15'00\"E ", texts(activity.findViewById(R.id.location)));
		// The two activities started at launch are taken off the queue, so the next one is the SAR
		// form.
		shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).getNextStartedActivity();
		activity.findViewById(R.id.location).findViewById(R.id.instrumentLayout).performClick();
		Intent sar = shadowOf(activity).getNextStartedActivity();
		assertEquals(SARFormActivity.class.getName(), sar.getComponent().getClassName());
		assertEquals(45.5, sar.getDoubleExtra("latitude", 0), 0);
	}

	@Test
	public void fuelBurnsFromTakeOffToLandingAndWarnsBelowThreshold() throws Exception {
		// 10 L in the tank at 3600 L an hour, with a warning at 9.95 L.
		preferences.edit().putBoolean("manage_fuel", true).putString("fuel_actual_qty_in_tank", "10").putString("landing_delay_threshold", "0")
				.putString("fuel_unit_per_hour", "3600").putString("fuel_warning_threshold", "9.95").commit();
		AlvoToActivity activity = startCockpit();
		View gauge = view(activity, "fuel");
		int good = activity.getColor(R.color.fuel_gauge_good), warning = activity.getColor(R.color.fuel_gauge_warning);
		for (int i = 0; i < 9; i++) {
			Thread.sleep(20);
			sendFix(fix(45.9, 6.1, 500, 12, 45));
		}
		// Before take-off nothing burns: the gauge reads 10.0 L in the good colour.
		assertEquals("10.0 L 00:00 ", texts(gauge));
		assertEquals(good, gaugeColour(gauge));
		for (int i = 0; i < 9; i++) {
			Thread.sleep(20);
			sendFix(fix(45.9, 6.1, 500, 12, 45));
		}
		assertEquals("In flight", status(activity));
		// Below 9.9 once in flight, so fuel burned and crossed the 9.95 threshold, which turns the
		// bar to the warning colour.
		assertTrue(texts(gauge), Float.parseFloat(texts(gauge).split(" ")[0]) < 9.9f);
		assertEquals(warning, gaugeColour(gauge));
		while (!status(activity).equals("Grounded")) {
			sendFix(fix(45.9, 6.1, 500, 0, 0));
		}
		String landed = texts(gauge);
		// 200 ms and one more fix after Grounded, the text is unchanged, so burning stops at
		// landing.
		Thread.sleep(200);
		sendFix(fix(45.9, 6.1, 500, 0, 0));
		assertEquals(landed, texts(gauge));
	}

	@Test
	public void engineInstrumentsShowPlaceholdersAndSwitchMode() {
		AlvoToActivity activity = startCockpit();
		// With no engine data, each engine instrument shows dashes.
		assertEquals("RPM inst ---- rpm ", instrument(activity, "rpm"));
		assertEquals("CHT inst --- °C ", instrument(activity, "cht"));
		assertEquals("EGT inst --- °C ", instrument(activity, "egt"));
		for (String tag : new String[]{"rpm", "cht", "egt"}) {
			tap(activity, tag);
			assertTrue(instrument(activity, tag).contains(" max "));
		}
	}

	@Test
	public void mapFollowsProviderSettingAndPosition() {
		ActivityController<AlvoToActivity> controller = startCockpitController();
		GoogleMap map = map(controller.get());
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
		// The default is the normal map with one OSMDroid tile overlay.
		assertEquals(1, map.getTileOverlays().size());
		assertTrue(map.getTileOverlays().get(0).getTileProvider() instanceof OSMDroidTileProvider);
		preferences.edit().putString("map_provider", "Google.Terrain").commit();
		// A provider change takes effect on pause and resume.
		controller.pause().resume();
		assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
		Object[][] tiles = {{"Mapnik", OSMMapnikTileProvider.class}, {"OpenTopoMap", OpenTopoMap.class}, {"WorldImagery", WorldImageryTileProvider.class}};
		for (Object[] tile : tiles) {
			preferences.edit().putString("map_provider", (String) tile[0]).commit();
			controller.pause().resume();
			// Tile providers set the base map to NONE. The first overlay is the provider's tiles
			// and the second is the OSMDroid one.
			assertEquals(GoogleMap.MAP_TYPE_NONE, map.getMapType());
			List<TileOverlay> overlays = map.getTileOverlays();
			assertEquals(2, overlays.size());
			assertEquals(tile[1], overlays.get(0).getTileProvider().getClass());
			assertTrue(overlays.get(1).getTileProvider() instanceof OSMDroidTileProvider);
		}
		sendFix(fix(45.5, 6.25, 500, 0, 0));
		assertEquals(45.5, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(6.25, map.getCameraPosition().target.longitude, 1e-9);
	}

	@Test
	public void airspacesOfTheFileAreDrawnByClassVisibility() throws Exception {
		// A line of one character and a colour that is no number drop only themselves.
		writeFile(new File(appFolder(), "airspaces/test.txt"), "AC D\nAN POLY\nX\nSP 0,1,red,0,0\nAL GND\nAH 3000ft\n"
				+ "DP 45:54:00 N 006:06:00 E\nDP 45:55:00 N 006:06:00 E\nDP 45:55:00 N 006:07:00 E\n"
				+ "AC R\nAN ROUND\nAL GND\nAH FL95\nV X=45:53:00 N 006:05:00 E\nDC 2\n");
		// Class R is hidden by its preference, so its circle is added but invisible.
		preferences.edit().putString("airspace_file", "test.txt").putBoolean("display_airspace_R", false).commit();
		ActivityController<AlvoToActivity> controller = startCockpitController();
		GoogleMap map = map(controller.get());
		idle();
		Polygon polygon = map.getPolygons().get(0);
		// The three DP points make a three-point polygon.
		assertEquals(3, polygon.getPoints().size());
		assertTrue(polygon.isVisible());
		Circle circle = map.getCircles().get(0);
		// DC 2 times 1852 gives 3704 m, within 5 m.
		assertEquals(2 * 1852, circle.getRadius(), 5);
		assertFalse(circle.isVisible());
		preferences.edit().putBoolean("display_airspace_R", true).commit();
		controller.pause().resume();
		idle();
		// After resume the shapes are redrawn rather than added again: still one polygon and one
		// circle.
		assertEquals(1, map.getPolygons().size());
		assertEquals(1, map.getCircles().size());
		assertTrue(map.getCircles().get(0).isVisible());
	}

	@Test
	public void waypointsOfTheBackupGuideTheFlight() throws Exception {
		writeFile(new File(appFolder(), "waypoints.kml"), "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
				+ "<Placemark><name>A</name><Point><coordinates>6.1,45.9,0</coordinates></Point></Placemark>"
				+ "<Placemark><name>B</name><Point><coordinates>6.1,45.911,0</coordinates></Point></Placemark>"
				+ "<Placemark><name>C</name><Point><coordinates>6.115,45.911,0</coordinates></Point></Placemark>"
				+ "</Document></kml>");
		AlvoToActivity activity = startCockpit();
		GoogleMap map = map(activity);
		// Each waypoint gets a marker and a circle, and the first polyline holds all three points.
		assertEquals(3, map.getMarkers().size());
		assertEquals(3, map.getCircles().size());
		assertEquals(3, map.getPolylines().get(0).getPoints().size());
		// Takes off heading north at 12 m/s, then comes within 250 m of A: B becomes current.
		for (int i = 0; i < 10; i++) {
			sendFix(fix(45.89 + i * 0.0001, 6.1, 500, 12, 0));
		}
		// 45.899 is 0.001° south of A, about 111 m, inside 250 m.
		sendFix(fix(45.899, 6.1, 500, 12, 0));
		// B lies 45.911 - 45.899 = 0.012° north, about 1.34 km, so it shows as 1.3 km at 0°.
		assertEquals("B 1.3 km 0° 00:01 ", instrument(activity, "waypoint"));
		// B's circle, index 1, takes the current waypoint's fill colour.
		assertEquals(0x4000FF00, map.getCircles().get(1).getFillColor());
		sendFix(fix(45.9105, 6.1, 500, 12, 0));
		// From 45.9105, C is 0.0005° north (about 56 m) and 0.015° east (about 1.16 km here), so
		// 1.2 km at 87°.
		assertEquals("C 1.2 km 87° 00:01 ", instrument(activity, "waypoint"));
	}

	@Test
	public void notificationWhileCockpitIsAwayBringsItBack() throws Exception {
		ActivityController<AlvoToActivity> controller = startCockpitController();
		NotificationManager manager = controller.get().getSystemService(NotificationManager.class);
		// Pausing posts the notification under NotificationHelper's ID.
		controller.pause();
		Notification notification = shadowOf(manager).getNotification(NotificationHelper.NOTIFICATION_ID);
		ComponentName tapped = shadowOf(notification.contentIntent).getSavedIntent().getComponent();
		assertEquals(AlvoToActivity.class.getName(), tapped.getClassName());
		// One cockpit in its own task: the tap brings it back instead of starting another.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, controller.get().getPackageManager().getActivityInfo(tapped, 0).launchMode);
		controller.resume();
		// Resuming removes it.
		assertEquals(0, shadowOf(manager).size());
	}

	@Test
	public void wearBroadcastCarriesTheInstruments() {
		startCockpit();
		sendFix(fix(45.9, 6.1, 500, 10, 45));
		Bundle data = wear();
		// 10 m/s goes out as 36.0 km/h; altitude and bearing pass through unchanged.
		assertEquals(36.0, data.getDouble("speed"), 0.01);
		assertEquals("km/h", data.getString("speed_unit"));
		assertEquals(500, data.getDouble("altitude"), 0);
		assertEquals(45, data.getDouble("bearing"), 0);
	}
}
