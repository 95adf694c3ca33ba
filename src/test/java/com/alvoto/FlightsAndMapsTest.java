/*
 * Drives the flight list, the map list and the cockpit end to end in Robolectric. A KML track
 * written to the app folder becomes a CFDM summary, and a map made through the name and creation
 * screens is downloaded from StubServer into a zip that the cockpit serves offline. GPS fixes are
 * also turned into heights above the ground through elevation queries. Work on background threads
 * is awaited with waitFor, which alternates real sleeps with idling the main looper, while idleFor
 * advances simulated time. Tests that start StubServer keep it in the server field, so stopServer
 * shuts it after each test even when an assertion fails.
 */
package com.alvoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvoto.helpers.TileHelper;
import com.alvoto.stubs.StubServer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileProvider;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FlightsAndMapsTest extends AppTest {
	private StubServer server;

	@After
	public void stopServer() {
		// server stays null in tests that never start it, such as the failed-download one.
		if (server != null)
			server.stop();
	}

	/** Idles the main looper until done holds, for at most 10 s of real time (background threads). */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 200 rounds of 50 ms give the 10 s limit; idling after each sleep lets main-thread
		// callbacks posted by background threads run before done is checked again.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		// Checked once more after the loop, so a condition that became true during the last round
		// still passes.
		assertTrue("timed out", done.getAsBoolean());
	}

	private static Location point(double lat, double lon) {
		Location location = new Location("test");
		location.setLatitude(lat);
		location.setLongitude(lon);
		return location;
	}

	/** Long-presses the list's first row and returns the context menu dialog. */
	private static Dialog longPressFirstRow(Activity activity) {
		ListView list = activity.findViewById(R.id.list);
		// showContextMenuForChild takes a row view, so the list must already be laid out with at
		// least one child.
		list.showContextMenuForChild(list.getChildAt(0));
		idle();
		// The menu is read back as the latest dialog, so nothing else may open a dialog in
		// between.
		return ShadowDialog.getLatestDialog();
	}

	private static List<String> items(Dialog menu) {
		ListView list = ((AlertDialog) menu).getListView();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(list.getAdapter().getItem(i).toString());
		return titles;
	}

	@Test
	@Config(qualifiers = "fr-rFR")
	public void cfdmOfAFlightFromTheFlightListInFrance() throws Exception {
		// The identification and pilot name feed the first two CFDM lines checked at the end.
		preferences.edit().putString("identification", "F-JXYZ").putString("pilot_name", "Jean Martin").commit();
		// Take-off, three turn points round a box, a point inside it and the landing inside it.
		Location[] track = {point(45.900, 6.100), point(45.920, 6.102), point(45.921, 6.130), point(45.910, 6.115),
				point(45.899, 6.128), point(45.905, 6.110)};
		StringBuilder coordinates = new StringBuilder();
		// KML orders each coordinate as longitude, latitude, altitude, so each row reads
		// lon,lat,600.
		for (Location l : track)
			coordinates.append(l.getLongitude()).append(',').append(l.getLatitude()).append(",600\n");
		writeFile(new File(appFolder(), "2024-06-01_10-00.kml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>\n"
				+ "<Placemark><name>Take-off</name><Point><coordinates>6.1,45.9,600</coordinates></Point></Placemark>\n"
				+ "<Placemark><name>Flight</name><LineString><coordinates>\n" + coordinates
				+ "</coordinates></LineString></Placemark>\n</Document></kml>\n");

		Activity flights = Robolectric.buildActivity(KMLFileListActivity.class).setup().get();
		Dialog menu = longPressFirstRow(flights);
		// The CFDM entry is found by its title rather than its position, because the menu's
		// entries change with the locale, as cfdmEntryOnlyInFrance shows.
		int cfdm = items(menu).indexOf(flights.getString(R.string.kml_menu_cfdm));
		((AlertDialog) menu).getListView().performItemClick(null, cfdm, 0);
		idle();
		// The menu click only starts CFDMActivity; its intent is replayed into a freshly built
		// activity so the screen reads exactly what the list passes.
		Intent started = shadowOf(flights).getNextStartedActivity();
		assertEquals(CFDMActivity.class.getName(), started.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(CFDMActivity.class, started).setup().get();

		// tl is the straight leg from take-off, track[0], to landing, track[5].
		float tl = track[5].distanceTo(track[0]);
		// Hull indices in order, closed back to take-off; points 3 and 5 lie inside the box and
		// add nothing to the perimeter.
		int[] hull = {0, 1, 2, 4, 0};
		float envelope = 0;
		for (int i = 1; i < hull.length; i++)
			envelope += track[hull[i - 1]].distanceTo(track[hull[i]]);
		// Guards the fixture itself: the leg must exceed 0.5 km and the perimeter 8 km, so a zero
		// distance cannot match by accident.
		assertTrue(tl > 500 && envelope > 8000);
		assertEquals(activity.getString(R.string.cfdm_id, "F-JXYZ"), text(activity, R.id.cfdm_id));
		assertEquals(activity.getString(R.string.cfdm_pilot_name, "Jean Martin"), text(activity, R.id.cfdm_pilot_name));
		// Distances are shown in km, hence the division by 1000; the fixed distance is the
		// perimeter minus the take-off to landing leg.
		assertEquals(activity.getString(R.string.cfdm_tl_distance, tl / 1000), text(activity, R.id.cfdm_tl_distance));
		assertEquals(activity.getString(R.string.cfdm_envelop_distance, envelope / 1000), text(activity, R.id.cfdm_envelop_distance));
		assertEquals(activity.getString(R.string.cfdm_fixed_distance, (envelope - tl) / 1000), text(activity, R.id.cfdm_fixed_distance));
	}

	@Test
	public void cfdmEntryOnlyInFrance() throws Exception {
		// Without a locale qualifier the same menu offers the detail entry but no CFDM entry; the
		// file content does not matter here.
		writeFile(new File(appFolder(), "flight.kml"), "<kml/>");
		Activity flights = Robolectric.buildActivity(KMLFileListActivity.class).setup().get();
		List<String> items = items(longPressFirstRow(flights));
		assertTrue(items.contains(flights.getString(R.string.kml_menu_detail)));
		assertFalse(items.contains(flights.getString(R.string.kml_menu_cfdm)));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** From the map list: create, name, two corners, zoom levels 12 and 13, Mapnik, Go and OK. */
	private MapCreateActivity createMap(Activity maps, String name) {
		shadowOf(maps).clickMenuItem(R.id.map_action_create);
		// getNextStartedActivityForResult consumes the name screen's intent, so the next lookup
		// finds the creation screen.
		Intent nameIntent = shadowOf(maps).getNextStartedActivityForResult().intent;
		Activity nameActivity = Robolectric.buildActivity(MapNameActivity.class, nameIntent).setup().get();
		((EditText) nameActivity.findViewById(R.id.name)).setText(name);
		nameActivity.findViewById(R.id.ok).performClick();
		// Handing the name result back to the list is what makes it start the creation screen.
		shadowOf(maps).receiveResult(nameIntent, shadowOf(nameActivity).getResultCode(), shadowOf(nameActivity).getResultIntent());
		idle();

		// peek leaves the creation intent queued, so the download test can later take it and send
		// the list a result for it.
		Intent createIntent = shadowOf(maps).peekNextStartedActivityForResult().intent;
		MapCreateActivity create = Robolectric.buildActivity(MapCreateActivity.class, createIntent).setup().get();
		GoogleMap map = map(create);
		// The two taps give the two opposite corners of the area to download.
		map.getOnMapClickListener().onMapClick(new LatLng(45.92, 6.10));
		map.getOnMapClickListener().onMapClick(new LatLng(45.89, 6.15));
		create.findViewById(R.id.zoom_multi_spinner).performClick();
		AlertDialog zooms = (AlertDialog) ShadowDialog.getLatestDialog();
		// Ticks two rows in the multi-choice zoom dialog, then OK applies them; the Go label
		// counts tiles once the levels and a provider are set.
		zooms.getListView().performItemClick(null, 12, 12);
		zooms.getListView().performItemClick(null, 13, 13);
		zooms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		((Spinner) create.findViewById(R.id.map_provider_spinner)).setSelection(0);
		idle();
		Button go = create.findViewById(R.id.wizard_go);
		// 1 x 2 tiles at zoom 12 and 2 x 2 at zoom 13.
		assertEquals(create.getString(R.string.map_go, 6), go.getText().toString());
		// Go asks for confirmation, and its positive button starts the download.
		go.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return create;
	}

	private static boolean dialogShows(String message) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Searches every text in the dialog's view tree, so the message can sit in any TextView of
		// it.
		return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(message);
	}

	@Test
	public void mapCreatedFromTheMapListIsDownloadedZippedListedAndServed() throws Exception {
		server = StubServer.start();
		ActivityController<AlvoToActivity> cockpit = startCockpitController();
		Activity maps = Robolectric.buildActivity(MapFileListActivity.class).setup().get();
		MapCreateActivity create = createMap(maps, "annecy");
		waitFor(() -> dialogShows(create.getString(R.string.map_download_success)));

		// The archive lands in an osmdroid folder next to the app folder, not inside it.
		File zip = new File(appFolder().getParentFile(), "osmdroid/annecy.zip");
		try (ZipFile archive = new ZipFile(zip)) {
			assertEquals(6, Collections.list(archive.entries()).size());
			assertEquals(6, server.count("osm"));
			// Tiles are written straight into the zip; no loose folder named after the map remains
			// in the app folder.
			assertFalse(new File(appFolder(), "annecy").exists());
			byte[] tile = archive.getInputStream(new ZipEntry("Mapnik/13/4235/2918.png")).readAllBytes();
			// The cockpit serves the new archive when it comes back to the front.
			cockpit.pause().resume();
			// Pausing and resuming the cockpit makes it pick up the new archive; its first tile
			// overlay is the offline provider.
			TileProvider offline = map(cockpit.get()).getTileOverlays().get(0).getTileProvider();
			assertArrayEquals(tile, offline.getTile(4235, 2918, 13).data);
			// Only the tiles of the chosen area were fetched, so the next column at zoom 13 is
			// absent and the provider returns null.
			assertNull(offline.getTile(4236, 2918, 13));
		}
		// Each archive is closed again once a tile is looked up in it.
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			// Reads the open descriptors of this process; the test's own ZipFile was closed by the
			// block above, so any link still ending in annecy.zip is held open by the app.
			assertFalse(fds.anyMatch(fd -> {
				try {
					return Files.readSymbolicLink(fd).endsWith("annecy.zip");
				} catch (IOException e) {
					return false;
				}
			}));
		}

		// Cancelling the creation screen's result makes the list reload, and the new archive then
		// shows as its first row.
		shadowOf(maps).receiveResult(shadowOf(maps).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("annecy.zip", ((ListView) maps.findViewById(R.id.list)).getAdapter().getItem(0));
	}

	@Test
	public void failedDownloadReportsItsErrors() throws Exception {
		// No stand-in server: each of the 6 tiles fails.
		Activity maps = Robolectric.buildActivity(MapFileListActivity.class).setup().get();
		MapCreateActivity create = createMap(maps, "offline");
		// All six tiles fail, so the error message counts 6.
		waitFor(() -> dialogShows(create.getString(R.string.map_download_errors, 6)));
	}

	@Test
	public void tileCutOffInTheMiddleIsNotKept() throws Exception {
		// Port 0 picks a free port; the loopback address keeps the socket local.
		try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				// Two connections, one for each helper called below.
				for (int i = 0; i < 2; i++) {
					try (Socket socket = server.accept()) {
						BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
						// Drains the request headers up to the blank line before answering.
						while (!request.readLine().isEmpty()) {
						}
						// The chunk announces 1000 bytes, and the connection ends after 10.
						socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n3e8\r\n0123456789".getBytes());
					} catch (IOException ignored) {
					}
				}
			}).start();
			URL url = new URL("http://127.0.0.1:" + server.getLocalPort() + "/12/2118/1459.png");
			// The new and old helpers report failure differently, false and null, and neither may
			// leave a partial tile file behind.
			assertFalse(TileHelper.getTileFromURL(url, "AlvoTo/cut", "1459.png"));
			assertFalse(new File(appFolder(), "cut/1459.png").exists());
			assertNull(TileHelper.getTileFromURLOld(url, "AlvoTo/cut", "1460.png"));
			assertFalse(new File(appFolder(), "cut/1460.png").exists());
		}
	}

	@Test
	public void elevationShowsTheHeightAboveTheStandInGround() throws Exception {
		server = StubServer.start();
		preferences.edit().putBoolean("display_elevation", true).commit();
		AlvoToActivity activity = startCockpit();
		// Ground of elevation.csv along 46°N: 500 m at 6°E, 2000 m at 7°E, linear between.
		double lon = 6.5, alt = 1262, ground = 500 + 1500 * (lon - 6);
		// Ten fixes at a standstill; the ground under lon 6.5 is 500 + 1500 × 0.5 = 1250 m, so
		// 1262 m stands 12 m above it.
		for (int i = 0; i < 10; i++)
			sendFix(fix(46, lon, alt, 0, 0));
		// Advances simulated time so that a query falls due.
		idleFor(30); // a query at the ground: before take-off it calibrates and shows 0
		waitFor(() -> instrument(activity, "elevation").contains(" 0 "));
		// The 12 m seen at calibration is taken off every later reading.
		double delta = alt - ground;

		// 15 s of flight, so that the next query (each 30 s) is made at the last fix.
		for (int i = 0; i < 15; i++) {
			// Fifteen fixes, each 0.0004° east and 3 m up, end at lon 6.506 and alt 1307.
			lon += 0.0004;
			alt += 3;
			sendFix(fix(46, lon, alt, 31, 90));
		}
		idleFor(30);
		// Traced: ground 500 + 1500 × 0.506 = 1259, so 1307 − 12 − 1259 = 36.
		long expected = Math.round(alt - delta - (500 + 1500 * (lon - 6)));
		assertEquals(36, expected);
		waitFor(() -> instrument(activity, "elevation").contains(" " + expected + " "));
		// At least the calibration query and the in-flight query reached StubServer.
		assertTrue(server.count("elevation") >= 2);
		// 20 m lower: the instant height drops, the max keeps the highest.
		sendFix(fix(46, lon, alt - 20, 31, 90));
		idleFor(30);
		waitFor(() -> instrument(activity, "elevation").contains(" " + (expected - 20) + " "));
		// The tap switches the instrument to its maximum, which still reads 36 after the 20 m
		// drop.
		tap(activity, "elevation");
		idleFor(30);
		waitFor(() -> instrument(activity, "elevation").contains(" " + expected + " "));
	}

	private static void idleFor(int seconds) {
		// Moves the main looper's clock forward and runs the delayed posts that fall due, with no
		// real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
