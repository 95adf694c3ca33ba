/*
 * Each test seeds preferences or files in the AlvoTo folder, starts the cockpit and clicks a menu
 * item. It checks the Intent that item starts, replies through answer, then asserts on
 * instruments, the map or stored preferences. Many tests end by starting a fresh cockpit, to show
 * the change was written to storage. The helpers write KML routes, build waypoint-list results and
 * advance the looper and real clock together. connectVario and feed drive a Bluetooth vario
 * through Robolectric shadows: one bonds and picks the device, the other writes a line and polls
 * the vario instrument.
 */
package com.alvoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** The cockpit's menu entries and position tap, and what the cockpit does with each screen's result. */
public class CockpitMenuTest extends AppTest {

	@Test
	public void menuOpensSettingsLayoutHelpAndMapsAndHidesConnectVarioForGps() {
		AlvoToActivity activity = startCockpit();
		// ids and screens are parallel arrays: item i must start screens[i].
		int[] ids = {R.id.menu_settings, R.id.menu_cockpit_layout, R.id.menu_help, R.id.menu_maps};
		Class<?>[] screens = {PreferencesActivity.class, CockpitLayoutActivity.class, HelpActivity.class, MapFileListActivity.class};
		for (int i = 0; i < ids.length; i++) {
			shadowOf(activity).clickMenuItem(ids[i]);
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		// With no vario_source stored, the connect entry is hidden. The lk8ex1 test below shows it
		// visible.
		assertFalse(preparedMenu(activity).findItem(R.id.menu_connect_vario).isVisible());
	}

	@Test
	public void tipsStartFromTheStoredTipAndTheirChoiceIsKeptForTheNextStart() {
		// The stored index 2 must reach TipsActivity both at start and from the menu. The result
		// then stores 3 and turns the start-up tips off.
		preferences.edit().putInt("current_tip", 2).commit();
		AlvoToActivity activity = startCockpit();
		Intent tips = shadowOf(activity).getNextStartedActivity();
		assertEquals(TipsActivity.class.getName(), tips.getComponent().getClassName());
		assertEquals(2, tips.getIntExtra("current_tip", -1));
		shadowOf(activity).clickMenuItem(R.id.menu_tips);
		// peek leaves the intent queued, because answer pops that same started-for-result intent
		// to reply to it.
		tips = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertEquals(TipsActivity.class.getName(), tips.getComponent().getClassName());
		assertEquals(2, tips.getIntExtra("current_tip", -1));
		answer(activity, Activity.RESULT_OK, new Intent().putExtra("current_tip", 3).putExtra("display_tips_startup", false));
		assertEquals(3, preferences.getInt("current_tip", -1));
		assertFalse(preferences.getBoolean("display_tips_startup", true));
		// Now that display_tips_startup is false, the next start opens SplashActivity first
		// instead of TipsActivity.
		assertEquals(SplashActivity.class.getName(), shadowOf(startCockpit()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void waypointListActionsChangeTheRouteAndItIsReadBackAtTheNextStart() throws Exception {
		// waypoints.kml is the file the cockpit reads its route from at start.
		route("waypoints.kml", "A,6.10,45.90", "B,6.11,45.91", "C,6.12,45.92");
		AlvoToActivity activity = startCockpit();
		GoogleMap map = map(activity);
		shadowOf(activity).clickMenuItem(R.id.menu_waypoints);
		Intent list = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertArrayEquals(new String[]{"A", "B", "C"}, list.getStringArrayExtra("waypoints"));
		// The action codes, as the assertions show them: 1 makes the named waypoint current, 2
		// renames it to string_parameter, and 4 centres the map on it. 5 swaps it with the marker
		// before it, 6 with the marker after it, and 3 removes it.
		answer(activity, Activity.RESULT_OK, waypointAction(1, "B"));
		assertTrue(instrument(activity, "waypoint").startsWith("B "));
		// XML reserves &, so the reload on the last line also checks that the saved route keeps
		// this name intact.
		waypointAction(activity, waypointAction(2, "B").putExtra("string_parameter", "Bravo & Co"));
		assertTrue(instrument(activity, "waypoint").startsWith("Bravo & Co "));
		waypointAction(activity, waypointAction(4, "C"));
		assertEquals(new LatLng(45.92, 6.12), map.getCameraPosition().target);
		waypointAction(activity, waypointAction(5, "C"));
		assertEquals(List.of("A", "C", "Bravo & Co"), titles(map));
		waypointAction(activity, waypointAction(6, "A"));
		assertEquals(List.of("C", "A", "Bravo & Co"), titles(map));
		waypointAction(activity, waypointAction(3, "A"));
		assertEquals(List.of("C", "Bravo & Co"), titles(map));
		// A new cockpit reads the saved route back, so the final order and names must have been
		// written to storage.
		assertEquals(List.of("C", "Bravo & Co"), titles(map(startCockpit())));
	}

	@Test
	public void addWaypointPutsAMarkerAtTheFormsPosition() {
		AlvoToActivity activity = startCockpit();
		shadowOf(activity).clickMenuItem(R.id.menu_add_waypoint);
		assertEquals(WaypointFormActivity.class.getName(), shadowOf(activity).peekNextStartedActivityForResult().intent.getComponent().getClassName());
		answer(activity, Activity.RESULT_OK, new Intent().putExtra("latitude", 45.5).putExtra("longitude", 6.5));
		Marker marker = map(activity).getMarkers().get(0);
		assertEquals(new LatLng(45.5, 6.5), marker.getPosition());
		// The form returns only a position. The next start shows the stored waypoint titled WPT01.
		assertEquals(List.of("WPT01"), titles(map(startCockpit())));
	}

	@Test
	public void importReplacesTheRouteWithTheFilesWaypoints() throws Exception {
		// Two files: waypoints.kml is the route read at start, and alps.kml is only there to be
		// imported.
		route("waypoints.kml", "A,6.10,45.90");
		route("alps.kml", "X,7.0,46.0", "Y,7.1,46.1");
		AlvoToActivity activity = startCockpit();
		shadowOf(activity).clickMenuItem(R.id.menu_import_waypoints);
		assertEquals(WaypointFileListActivity.class.getName(), shadowOf(activity).peekNextStartedActivityForResult().intent.getComponent().getClassName());
		answer(activity, Activity.RESULT_OK, new Intent().putExtra("selected_item", "alps.kml"));
		assertEquals(List.of("X", "Y"), titles(map(activity)));
		// Markers follow file order, so index 1 is Y. KML gives longitude first, so "7.1,46.1" is
		// lat 46.1, lon 7.1.
		assertEquals(new LatLng(46.1, 7.1), map(activity).getMarkers().get(1).getPosition());
		assertEquals(List.of("X", "Y"), titles(map(startCockpit())));
	}

	@Test
	public void refuelSetsTheTankQuantity() {
		AlvoToActivity activity = startCockpit();
		shadowOf(activity).clickMenuItem(R.id.menu_refuel);
		Intent form = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertEquals(FuelFormActivity.class.getName(), form.getComponent().getClassName());
		// With no fuel unit stored, the form is told "L".
		assertEquals("L", form.getStringExtra("FuelUnit"));
		answer(activity, Activity.RESULT_OK, new Intent().putExtra("qtyInTank", 12.5f));
		assertTrue(instrument(activity, "fuel"), instrument(activity, "fuel").contains("12.5 L"));
		// Settings keep the refuel, and so does the next start.
		Robolectric.buildActivity(PreferencesActivity.class).setup();
		assertTrue(instrument(activity, "fuel"), instrument(activity, "fuel").contains("12.5 L"));
		// A fresh cockpit shows 12.5 L, so the refuel was stored and not only displayed.
		assertTrue(instrument(startCockpit(), "fuel").contains("12.5 L"));
	}

	@Test
	public void replayOfAFlightPlaysItThroughTheCockpitToALandingLog() throws Exception {
		// A landing delay of 0 lets Grounded show as soon as the replay stops moving.
		preferences.edit().putString("landing_delay_threshold", "0").commit();
		StringBuilder track = new StringBuilder();
		// 27 points on one longitude. Latitude grows 0.0001° a point for the first 15 points, then
		// stays at 45.9015 for the last 12. A step of 0.0001° is about 11.1 m, which at one point
		// a second is the 40.0 km/h asserted below.
		for (int i = 0; i < 27; i++) {
			track.append("6.1,").append(45.9 + 0.0001 * Math.min(i, 15)).append(",500\n");
		}
		// The file must still load with a placemark that has no geometry, such as Envelope.
		writeFile(new File(appFolder(), "flight.kml"), "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
				+ "<Placemark><name>Takeoff</name><Point><coordinates>6.1,45.9,500</coordinates></Point></Placemark>"
				+ "<Placemark><name>Flight</name><LineString><coordinates>\n" + track + "</coordinates></LineString></Placemark>"
				+ "<Placemark><name>Envelope</name></Placemark>"
				+ "<Placemark><name>Landing</name><Point><coordinates>6.1,45.9015,500</coordinates></Point></Placemark></Document></kml>");
		AlvoToActivity activity = startCockpit();
		shadowOf(activity).clickMenuItem(R.id.menu_flights);
		assertEquals(KMLFileListActivity.class.getName(), shadowOf(activity).peekNextStartedActivityForResult().intent.getComponent().getClassName());
		// selected_action 1 on the flight list replays the chosen file through the cockpit.
		answer(activity, Activity.RESULT_OK, new Intent().putExtra("selected_action", 1).putExtra("selected_item", "flight.kml"));
		// After 12 s the replay is at the 13th point: 45.9 + 12 * 0.0001 = 45.9012, which both the
		// position text and the camera show.
		seconds(12);
		assertTrue(texts(activity.findViewById(R.id.flight_status)).contains("In flight"));
		assertTrue(instrument(activity, "speed"), instrument(activity, "speed").contains("40.0"));
		assertTrue(texts(activity.findViewById(R.id.location)).contains("45.90120"));
		assertEquals(45.9012, map(activity).getCameraPosition().target.latitude, 1e-9);
		// Fifteen more seconds run past the last moving point into the resting ones. With a 0 s
		// delay that ends in Grounded and one written GPX file.
		seconds(15);
		assertTrue(texts(activity.findViewById(R.id.flight_status)).contains("Grounded"));
		assertEquals(1, appFolder().listFiles((dir, name) -> name.endsWith(".gpx")).length);
	}

	@Test
	public void lk8ex1VarioIsConnectedFromTheMenuFeedsVarioAndAltitudeAndIsDisconnected() throws Exception {
		preferences.edit().putString("vario_source", "lk8ex1").commit();
		AlvoToActivity activity = startCockpit();
		assertTrue(preparedMenu(activity).findItem(R.id.menu_connect_vario).isVisible());
		BluetoothSocket socket = connectVario(activity);
		// feed waits until the vario shows +1.5; the altitude from that same sentence is checked
		// after.
		feed(activity, socket, "$LK8EX1,89875,99999,150,99,999,*11", "+ 1.5");
		assertTrue(instrument(activity, "altitude"), instrument(activity, "altitude").contains(" 1000 "));
		// A sentence cut short is dropped; a sentinel leaves its value as it was.
		feed(activity, socket, "$LK8EX1,89875", "+ 1.5");
		feed(activity, socket, "$LK8EX1,999999,99999,250,99,999,*11", "+ 2.5");
		assertTrue(instrument(activity, "altitude"), instrument(activity, "altitude").contains(" 1000 "));
		// Written directly instead of through feed, because the vario value does not change here.
		// The loop below waits for the altitude to leave 1000 instead.
		shadowOf(socket).getInputStreamFeeder().write("$LK8EX1,79500,99999,9999,99,999,*11\r\n".getBytes());
		for (int i = 0; i < 100 && instrument(activity, "altitude").contains(" 1000 "); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertFalse(instrument(activity, "altitude").contains(" 1000 "));
		// The vario still reads +2.5 after the last sentence, so that sentence changed only the
		// altitude.
		assertTrue(instrument(activity, "vario"), instrument(activity, "vario").contains("+ 2.5"));
		// A second click on the same entry disconnects the socket.
		shadowOf(activity).clickMenuItem(R.id.menu_connect_vario);
		assertFalse(socket.isConnected());
		// Closing the feeder ends the socket's input stream once the test is done.
		shadowOf(socket).getInputStreamFeeder().close();
	}

	@Test
	public void blueFlyVarioFeedsVarioAndAltitude() throws Exception {
		preferences.edit().putString("vario_source", "bluefly").commit();
		AlvoToActivity activity = startCockpit();
		BluetoothSocket socket = connectVario(activity);
		feed(activity, socket, "$BFV,89875,-120,0,0,w7,0*52", "- 1.2");
		assertTrue(instrument(activity, "altitude"), instrument(activity, "altitude").contains(" 1000 "));
		// A BFV sentence with fewer fields still updates the vario, here to -2.5.
		feed(activity, socket, "$BFV,89875,-250,0,0,w7*52", "- 2.5");
		shadowOf(activity).clickMenuItem(R.id.menu_connect_vario);
		shadowOf(socket).getInputStreamFeeder().close();
	}

	@Test
	public void bluetoothVarioWithoutBluetoothIsRefusedAndTheCockpitStillPauses() {
		// The adapter shadow now reports no Bluetooth, so a Bluetooth vario source gives the
		// bt_not_supported toast at start.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		preferences.edit().putString("vario_source", "lk8ex1").commit();
		ActivityController<AlvoToActivity> cockpit = startCockpitController();
		assertEquals(cockpit.get().getString(R.string.bt_not_supported), ShadowToast.getTextOfLatestToast());
		// Pause and resume must still run with no vario connection.
		cockpit.pause().resume();
	}

	private static Menu preparedMenu(AlvoToActivity activity) {
		Menu menu = new RoboMenu(activity);
		// Both calls run in the platform's order, so visibility set in onPrepareOptionsMenu is
		// what the test sees.
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	/** Writes a KML route in the AlvoTo folder, one "name,lon,lat" a waypoint. */
	private static void route(String fileName, String... waypoints) throws Exception {
		String kml = "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>";
		for (String w : waypoints) {
			// A limit of 2 keeps "lon,lat" together in f[1], and ",0" adds the altitude. Example:
			// "A,6.10,45.90" becomes placemark A at 6.10,45.90,0.
			String[] f = w.split(",", 2);
			kml += "<Placemark><name>" + f[0] + "</name><Point><coordinates>" + f[1] + ",0</coordinates></Point></Placemark>";
		}
		writeFile(new File(appFolder(), fileName), kml + "</Document></kml>");
	}

	private static Intent waypointAction(int action, String name) {
		// These are the extras the waypoint list returns: an action code and the waypoint's name.
		return new Intent().putExtra("selected_action", action).putExtra("selected_item", name);
	}

	private static void waypointAction(AlvoToActivity activity, Intent result) {
		// The list is reopened first, because answer needs a started-for-result intent to reply
		// to.
		shadowOf(activity).clickMenuItem(R.id.menu_waypoints);
		answer(activity, Activity.RESULT_OK, result);
	}

	private static List<String> titles(GoogleMap map) {
		List<String> titles = new ArrayList<>();
		// Titles come in the map's marker order, which the route assertions compare against.
		for (Marker marker : map.getMarkers()) {
			titles.add(marker.getTitle());
		}
		return titles;
	}

	/** Runs the main looper second by second, letting real time pass as a phone's clock would. */
	private static void seconds(int count) throws InterruptedException {
		// Each step sleeps 2 ms of real time and runs 1 s of looper time, so code reading either
		// clock sees time pass.
		for (int i = 0; i < count; i++) {
			Thread.sleep(2);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	/** Pairs a device, chooses it in the menu's dialog and waits for the connection. */
	private static BluetoothSocket connectVario(AlvoToActivity activity) throws Exception {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(device).setName("Vario");
		// The menu's dialog lists the bonded devices, so the device is bonded before the click and
		// shows up as the first item.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
		shadowOf(activity).clickMenuItem(R.id.menu_connect_vario);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Vario", shadowOf(dialog).getItems()[0]);
		shadowOf(dialog).clickOnItem(0);
		// The shadow hands the same socket to every createRfcommSocketToServiceRecord.
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
		// The connection completes asynchronously, so the socket is polled up to 200 times at 10
		// ms, about 2 s.
		for (int i = 0; i < 200 && !socket.isConnected(); i++) {
			Thread.sleep(10);
		}
		return socket;
	}

	/** Sends a line from the vario and runs the cockpit until the vario instrument shows the value. */
	private static void feed(AlvoToActivity activity, BluetoothSocket socket, String line, String shown) throws Exception {
		// Each sentence is sent ending in CR LF.
		shadowOf(socket).getInputStreamFeeder().write((line + "\r\n").getBytes());
		// Runs up to 100 rounds of 10 ms real time and 100 ms looper time, stopping as soon as the
		// value shows. On failure the assert message gives the last text shown.
		for (int i = 0; i < 100 && !instrument(activity, "vario").contains(shown); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(instrument(activity, "vario"), instrument(activity, "vario").contains(shown));
	}
}
