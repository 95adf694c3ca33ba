/*
 * Opens each screen of the app in Robolectric with the intent its caller would send, then checks
 * what the screen shows and the result it returns. open builds and sets up every screen and, when
 * the screen has a toolbar, asserts that its title contrasts enough with the background. The other
 * helpers type into fields, click, long-press list rows, pick context menu entries and read back
 * results and toasts. Caller intents are taken from the activities that started them where
 * possible, so an intent that names another class fails the test. Preferences written in one step,
 * such as format_gps, change how the screens opened later in the same test are built.
 */
package com.alvoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.ListPreference;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each screen of the first commit, opened with the extras its caller gives. */
public class ScreensTest extends AppTest {

	/**
	 * Opens the screen with the caller's intent (started intents must name that screen). A toolbar's
	 * title must read on its background.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// A plain new Intent has no component and skips this check; an intent taken from a caller
		// must name the screen being opened.
		if (intent.getComponent() != null) {
			assertEquals(screen.getName(), intent.getComponent().getClassName());
		}
		// setClass then targets the screen in either case and keeps the caller's extras.
		T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
		idle();
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		if (toolbar != null) {
			ArrayList<View> title = new ArrayList<>();
			// Finds the view showing the title text; get(0) below requires that the toolbar
			// renders one.
			toolbar.findViewsWithText(title, toolbar.getTitle(), View.FIND_VIEWS_WITH_TEXT);
			// The cast requires the toolbar background to be a plain colour.
			int background = ((ColorDrawable) toolbar.getBackground()).getColor();
			// The ratio between the title colour and the background must be at least 4.5.
			assertTrue(ColorUtils.calculateContrast(((TextView) title.get(0)).getCurrentTextColor(), background) >= 4.5);
		}
		return activity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static List<String> rows(Activity activity) {
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.list)).getAdapter();
		List<String> rows = new ArrayList<>();
		// A list with no adapter yet gives an empty list instead of failing; each row must be a
		// String.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add((String) adapter.getItem(i));
		}
		return rows;
	}

	/** Long-presses a row of the screen's list: the ids of the context menu's entries shown. */
	private static List<Integer> longPress(Activity activity, int position) {
		// A menu still showing from an earlier long-press would be returned as the latest dialog,
		// so it is dismissed first.
		AlertDialog open = ShadowAlertDialog.getLatestAlertDialog();
		if (open != null && open.isShowing()) {
			open.dismiss(); // Back closes a menu left open
			idle();
		}
		ListView list = activity.findViewById(R.id.list);
		// Fails when the row does not open a context menu.
		assertTrue(list.showContextMenuForChild(list.getChildAt(position)));
		idle();
		ListAdapter entries = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < entries.getCount(); i++) {
			// Entries are MenuItems, so ids rather than titles are compared, which keeps the
			// checks independent of the locale.
			ids.add(((MenuItem) entries.getItem(i)).getItemId());
		}
		return ids;
	}

	/** Long-presses a row and picks an entry of its context menu. */
	private static void contextAction(Activity activity, int position, int itemId) {
		// The entry must appear in the row's menu before it is triggered, so an action hidden for
		// that row fails here instead of running anyway.
		assertTrue(longPress(activity, position).contains(itemId));
		// Sends the action through the window as the context menu would, so it reaches the
		// activity's context item handler.
		activity.getWindow().performContextMenuIdentifierAction(itemId, 0);
		idle();
	}

	private static void confirm() {
		// Presses OK on the latest alert, the confirmation that a delete opens.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static Intent result(Activity activity) {
		// A screen that returns a result must also be finishing; RESULT_OK is required, so a
		// cancelled screen fails.
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent();
	}

	/** The form stays open with its error toast and no result. */
	private static void assertRefused(Activity activity, int okId, int errorId) {
		// Cleared first, so a toast from an earlier click cannot satisfy the check.
		ShadowToast.reset();
		click(activity, okId);
		assertFalse(activity.isFinishing());
		assertEquals(activity.getString(errorId), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getResultIntent());
	}

	/** A flight KML as the logs write it: placemarks take-off, flight, (unused), landing. */
	private static File writeFlight(String name, String description, String... lonLatAlt) throws Exception {
		// The first coordinate doubles as the take-off point, and the landing placemark has no
		// geometry; lonLatAlt needs at least one entry.
		return writeFile(new File(appFolder(), name), "<?xml version=\"1.0\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
				+ "<Placemark><description>take-off</description><Point><coordinates>" + lonLatAlt[0] + "</coordinates></Point></Placemark>"
				+ "<Placemark><description>" + description + "</description><LineString><coordinates>\n"
				+ String.join("\n", lonLatAlt) + "\n</coordinates></LineString></Placemark><Placemark/>"
				+ "<Placemark><description>landing</description></Placemark></Document></kml>");
	}

	@Test
	public void startShowsUpgradePromptAndTips() {
		String[] tips = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.tips);
		// Starting at the last tip makes the next-tip button wrap round to the first.
		preferences.edit().putInt("current_tip", tips.length - 1).commit();
		AlvoToActivity cockpit = startCockpit();
		// The cockpit starts the tips screen first and the splash second; both intents are taken
		// in that order before either screen is opened.
		Intent tipsIntent = shadowOf(cockpit).getNextStartedActivity();

		SplashActivity splash = open(SplashActivity.class, shadowOf(cockpit).getNextStartedActivity());
		click(splash, R.id.btnUpgrade);
		Intent store = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=com.alvoto.full"), store.getData());
		// Close finishes the splash.
		click(splash, R.id.btnCloseSplash);
		assertTrue(splash.isFinishing());

		TipsActivity tipsScreen = open(TipsActivity.class, tipsIntent);
		assertEquals(tips[tips.length - 1], text(tipsScreen, R.id.tip));
		click(tipsScreen, R.id.nextTip);
		assertEquals(tips[0], text(tipsScreen, R.id.tip));
		((CheckBox) tipsScreen.findViewById(R.id.cbShow)).setChecked(false);
		click(tipsScreen, R.id.closeTip);
		Intent choice = result(tipsScreen);
		// The result carries 1, one past the index of tips[0] now on screen, together with the
		// unchecked startup box.
		assertEquals(1, choice.getIntExtra("current_tip", -1));
		assertFalse(choice.getBooleanExtra("display_tips_startup", true));
	}

	@Test
	public void helpShowsThePageOfTheLanguage() throws Exception {
		// Each pair holds a locale qualifier and the asset prefix it should load; en-rUS falls
		// back to en.
		for (String[] language : new String[][] { { "en-rUS", "en" }, { "fr", "fr" }, { "it", "it" } }) {
			RuntimeEnvironment.setQualifiers(language[0]);
			HelpActivity help = open(HelpActivity.class, new Intent());
			String url = shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl();
			assertEquals("file:///android_asset/" + language[1] + "_help.html", url);
			// Opening the asset throws if the page is missing, so the URL check cannot pass for a
			// page the app does not ship.
			help.getAssets().open(language[1] + "_help.html").close();
		}
	}

	@Test
	@SuppressWarnings("deprecation")
	public void settingsHoldTheKeysTheCodeReadsAndOrientationApplies() {
		PreferencesActivity settings = open(PreferencesActivity.class, new Intent());
		for (String key : new String[] { "unit_speed", "unit_altitude", "unit_vario", "unit_distance", "unit_fuel", "format_gps",
				"map_provider", "vario_source", "takeoff_speed_threshold", "landing_delay_threshold", "fuel_unit_per_hour",
				"pilot_name", "gpx_auto_log", "igc_auto_log", "airspace_file", "airspace_ceiling", "display_elevation" }) {
			// The key is the assertion message, so a failure names the missing preference.
			assertNotNull(key, settings.findPreference(key));
		}
		// format_gps stores "0" or "1"; the form tests set "1" to get the degrees form.
		assertEquals(Arrays.asList("0", "1"), Arrays.asList(((ListPreference) settings.findPreference("format_gps")).getEntryValues()));
		ListPreference orientation = (ListPreference) settings.findPreference("screen_orientation");
		// The chosen value is stored, and screens opened after it request landscape, including a
		// list screen.
		orientation.setValueIndex(orientation.findIndexOfValue("landscape"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, open(PreferencesActivity.class, new Intent()).getRequestedOrientation());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, open(WaypointFileListActivity.class, new Intent()).getRequestedOrientation());
	}

	@Test
	public void cockpitLayoutChoiceIsSavedAndPlacedWhenTheCockpitComesBack() {
		ActivityController<AlvoToActivity> controller = startCockpitController();
		AlvoToActivity cockpit = controller.get();
		// The menu item starts the layout screen; pausing and stopping the cockpit mimics it going
		// to the background while that screen is in front.
		cockpit.onOptionsItemSelected(new RoboMenuItem(R.id.menu_cockpit_layout));
		controller.pause().stop();
		CockpitLayoutActivity layout = open(CockpitLayoutActivity.class, shadowOf(cockpit).getNextStartedActivity());
		View p1 = layout.findViewById(R.id.cockpit_layout).findViewWithTag("p1");
		assertEquals("altitude ", texts(p1));
		p1.performClick();
		idle();
		List<String> titles = Arrays.asList(layout.getResources().getStringArray(R.array.instrument_titles));
		// Items are picked by their index in instrument_titles, so the dialog lists the titles in
		// that array's order.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(titles.indexOf("egt"));
		idle();
		assertEquals("egt ", texts(p1));
		// The choice is written at once as slot:instrument; with p1 first; the message shows the
		// whole saved string.
		assertTrue(preferences.getString("cockpit_layout_portrait", ""), preferences.getString("cockpit_layout_portrait", "").startsWith("p1:egt;"));

		// Coming back rebuilds the cockpit from the saved layout: p1 holds the egt view, and
		// altitude returns to the plain instruments container.
		controller.restart().resume();
		idle();
		View placeholder = cockpit.findViewById(R.id.cockpit).findViewWithTag("p1");
		assertEquals("egt", ((android.view.ViewGroup) placeholder).getChildAt(0).getTag());
		assertEquals(cockpit.findViewById(R.id.instruments), cockpit.findViewById(R.id.instrument_altitude).getParent());
	}

	@Test
	public void formsReturnTheirEntry() {
		FuelFormActivity fuel = open(FuelFormActivity.class, new Intent().putExtra("FuelUnit", "L"));
		// The unit given by the caller is shown beside the quantity.
		assertEquals("L", text(fuel, R.id.tvUnit));
		type(fuel, R.id.QtyInTank, "12.5");
		click(fuel, R.id.ok);
		// The typed text comes back parsed as a float.
		assertEquals(12.5f, result(fuel).getFloatExtra("qtyInTank", 0), 0);

		SARFormActivity sar = open(SARFormActivity.class, new Intent().putExtra("latitude", 45.91234).putExtra("longitude", -6.5));
		// Coordinates are shown with five decimals, so -6.5 reads -6.50000.
		assertEquals("45.91234", text(sar, R.id.Latitude));
		assertEquals("-6.50000", text(sar, R.id.Longitude));

		WaypointFormActivity decimal = open(WaypointFormActivity.class, new Intent());
		// With format_gps unset the decimal fields show, and the degrees, minutes and seconds row
		// is hidden.
		assertEquals(View.GONE, decimal.findViewById(R.id.ll_latitude).getVisibility());
		// A comma as decimal separator is accepted, so 43,6 returns 43.6.
		type(decimal, R.id.latitude, "43,6");
		type(decimal, R.id.longitude, "1.45");
		click(decimal, R.id.add);
		Intent point = result(decimal);
		assertEquals(43.6, point.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(1.45, point.getDoubleExtra("longitude", 0), 1e-9);

		// format_gps 1 switches the form to degrees, minutes and seconds.
		preferences.edit().putString("format_gps", "1").commit();
		WaypointFormActivity degrees = open(WaypointFormActivity.class, new Intent());
		assertEquals(View.GONE, degrees.findViewById(R.id.latitude).getVisibility());
		type(degrees, R.id.latitude_degrees, "43");
		type(degrees, R.id.latitude_minutes, "36");
		type(degrees, R.id.latitude_seconds, "0");
		type(degrees, R.id.longitude_degrees, "1");
		type(degrees, R.id.longitude_minutes, "27");
		type(degrees, R.id.longitude_seconds, "0");
		((Spinner) degrees.findViewById(R.id.longitude_compass)).setSelection(1);
		// The second compass entry makes the longitude negative; traced, 43 + 36/60 = 43.6 and 1 +
		// 27/60 = 1.45, returned as -1.45.
		click(degrees, R.id.add);
		point = result(degrees);
		assertEquals(43.6, point.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(-1.45, point.getDoubleExtra("longitude", 0), 1e-9);
		// With the same setting, the SAR screen shows 43.6 as degrees, minutes and seconds with
		// two decimals and a hemisphere letter.
		assertEquals("43°36'0.00\"N", text(open(SARFormActivity.class, new Intent().putExtra("latitude", 43.6)), R.id.Latitude));

		WaypointRenameActivity rename = open(WaypointRenameActivity.class, new Intent());
		type(rename, R.id.name, "Summit");
		click(rename, R.id.ok);
		// The rename form and the map name form both answer in string_parameter.
		assertEquals("Summit", result(rename).getStringExtra("string_parameter"));

		MapNameActivity mapName = open(MapNameActivity.class, new Intent());
		type(mapName, R.id.name, "alps");
		click(mapName, R.id.ok);
		assertEquals("alps", result(mapName).getStringExtra("string_parameter"));
	}

	@Test
	public void formsRefuseEmptyOrWrongEntries() {
		FuelFormActivity fuel = open(FuelFormActivity.class, new Intent().putExtra("FuelUnit", "L"));
		// An empty field and a non-number are both refused with the same toast.
		assertRefused(fuel, R.id.ok, R.string.fuel_invalid_qty);
		type(fuel, R.id.QtyInTank, "ten");
		assertRefused(fuel, R.id.ok, R.string.fuel_invalid_qty);

		WaypointFormActivity decimal = open(WaypointFormActivity.class, new Intent());
		type(decimal, R.id.latitude, "43.6");
		// A latitude alone is refused, and so is a longitude with two dots.
		assertRefused(decimal, R.id.add, R.string.wpt_latlon_error);
		type(decimal, R.id.longitude, "1.4.5");
		assertRefused(decimal, R.id.add, R.string.wpt_latlon_error);

		preferences.edit().putString("format_gps", "1").commit();
		WaypointFormActivity degrees = open(WaypointFormActivity.class, new Intent());
		for (int id : new int[] { R.id.latitude_degrees, R.id.latitude_minutes, R.id.latitude_seconds, R.id.longitude_degrees, R.id.longitude_minutes }) {
			type(degrees, id, "1");
		}
		// Leaving only the longitude seconds empty is enough to refuse.
		assertRefused(degrees, R.id.add, R.string.wpt_latlon_error);
		type(degrees, R.id.longitude_seconds, "30,5");
		// Unlike the decimal form, this form refuses a comma in the seconds field.
		assertRefused(degrees, R.id.add, R.string.wpt_latlon_error);

		// Both name forms refuse an empty name.
		assertRefused(open(WaypointRenameActivity.class, new Intent()), R.id.ok, R.string.wpt_rename_error);
		assertRefused(open(MapNameActivity.class, new Intent()), R.id.ok, R.string.map_name_error);
	}

	@Test
	public void waypointListReturnsTheChosenAction() {
		Intent caller = new Intent().putExtra("waypoints", new String[] { "Home", "Lake", "Hill" });
		// The names passed in the waypoints extra are shown in their given order.
		assertEquals(Arrays.asList("Home", "Lake", "Hill"), rows(open(WaypointListActivity.class, caller)));
		// Each pair is a menu id and the action code it returns; code 2 is absent because rename
		// goes through its own screen below.
		int[][] actions = { { R.id.wpt_select, 1 }, { R.id.wpt_delete, 3 }, { R.id.wpt_show, 4 }, { R.id.wpt_moveup, 5 }, { R.id.wpt_movedown, 6 } };
		for (int[] action : actions) {
			// Each action needs a fresh list, since choosing an action finishes it.
			WaypointListActivity list = open(WaypointListActivity.class, caller);
			// Row 1 is Lake, so every action must name it.
			contextAction(list, 1, action[0]);
			Intent chosen = result(list);
			assertEquals(action[1], chosen.getIntExtra("selected_action", 0));
			assertEquals("Lake", chosen.getStringExtra("selected_item"));
		}

		WaypointListActivity list = open(WaypointListActivity.class, caller);
		contextAction(list, 2, R.id.wpt_rename);
		// Rename opens the rename screen for a result; its answer, handed back, makes the list
		// finish with code 2, the row name and the new name.
		Intent renameIntent = shadowOf(list).getNextStartedActivityForResult().intent;
		WaypointRenameActivity rename = open(WaypointRenameActivity.class, renameIntent);
		type(rename, R.id.name, "Peak");
		click(rename, R.id.ok);
		shadowOf(list).receiveResult(renameIntent, Activity.RESULT_OK, result(rename));
		Intent renamed = result(list);
		assertEquals(2, renamed.getIntExtra("selected_action", 0));
		assertEquals("Hill", renamed.getStringExtra("selected_item"));
		assertEquals("Peak", renamed.getStringExtra("string_parameter"));
	}

	@Test
	public void waypointFileListListsChoosesAndDeletesKmlFiles() throws Exception {
		File route = writeFile(new File(appFolder(), "route.kml"), "<kml/>");
		writeFile(new File(appFolder(), "flight.gpx"), "<gpx/>");
		WaypointFileListActivity files = open(WaypointFileListActivity.class, new Intent());
		// Only .kml files are listed; the .gpx file is left out.
		assertEquals(Arrays.asList("route.kml"), rows(files));
		contextAction(files, 0, R.id.kml_delete);
		// Deletion waits for the confirmation, then removes both the file and the row.
		confirm();
		assertFalse(route.exists());
		assertEquals(new ArrayList<String>(), rows(files));

		writeFile(new File(appFolder(), "alps.kml"), "<kml/>");
		files = open(WaypointFileListActivity.class, new Intent());
		ListView list = files.findViewById(R.id.list);
		// A plain tap returns the file's name instead of opening a menu.
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		assertEquals("alps.kml", result(files).getStringExtra("selected_item"));
	}

	@Test
	public void flightListListsNewestFirstAndDeletesSharesShowsAndReplays() throws Exception {
		File kml = writeFlight("2024-05-01_10-00.kml", "A flight", "6.1,45.9,500", "6.2,45.9,600", "6.2,46.0,500");
		writeFile(new File(appFolder(), "2024-05-02_09-00.igc"), "AXXX");
		File gpx = writeFile(new File(appFolder(), "2024-04-30_08-00.gpx"), "<gpx/>");
		writeFile(new File(appFolder(), "waypoints.kml"), "<kml/>");
		writeFile(new File(appFolder(), "notes.txt"), "");
		KMLFileListActivity flights = open(KMLFileListActivity.class, new Intent());
		// igc, kml and gpx files are listed and sorted by name in descending order, so the newest
		// timestamp comes first; waypoints.kml and notes.txt are left out.
		assertEquals(Arrays.asList("2024-05-02_09-00.igc", "2024-05-01_10-00.kml", "2024-04-30_08-00.gpx"), rows(flights));

		// Row 2 is the gpx file.
		contextAction(flights, 2, R.id.kml_delete);
		confirm();
		assertFalse(gpx.exists());
		assertEquals(2, rows(flights).size());

		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "com.example.mail";
		mail.activityInfo.name = "Send";
		// A receiver for text/plain sends is registered so that a chooser can start; the started
		// intent wraps the send intent in EXTRA_INTENT.
		shadowOf(flights.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
		contextAction(flights, 1, R.id.kml_share);
		Intent send = shadowOf(flights).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The file travels as a content URI from the app's provider and is named after the kml
		// file.
		assertEquals("content", uri.getScheme());
		assertEquals("com.alvoto.lite.provider", uri.getAuthority());
		assertEquals(kml.getName(), uri.getLastPathSegment());

		// Row 0 is the igc file, for which no detail entry is offered.
		assertFalse(longPress(flights, 0).contains(R.id.kml_detail));
		contextAction(flights, 1, R.id.kml_detail);
		FlightDetailActivity detail = open(FlightDetailActivity.class, shadowOf(flights).getNextStartedActivity());
		assertEquals(kml.getName(), detail.getSupportActionBar().getTitle());

		ShadowToast.reset();
		// Replaying the igc row shows a toast and keeps the list open, while the kml row finishes
		// the list with action 1.
		contextAction(flights, 0, R.id.kml_replay);
		assertFalse(flights.isFinishing());
		assertEquals(flights.getString(R.string.cannot_replay_file), ShadowToast.getTextOfLatestToast());
		contextAction(flights, 1, R.id.kml_replay);
		Intent replay = result(flights);
		assertEquals(1, replay.getIntExtra("selected_action", 0));
		assertEquals(kml.getName(), replay.getStringExtra("selected_item"));

	}

	@Test
	public void flightDetailShowsDescriptionTrackMarkersAndEnvelope() throws Exception {
		// Four corners of a box plus one point, 45.91/6.12, inside it, which the envelope must
		// leave out.
		writeFlight("2024-05-01_10-00.kml", "Flight of 12 km", "6.10,45.90,500", "6.10,45.92,600", "6.12,45.91,650",
				"6.14,45.92,600", "6.14,45.90,500");
		FlightDetailActivity detail = open(FlightDetailActivity.class, new Intent().putExtra("fileName", "2024-05-01_10-00.kml"));
		// The description of the track placemark is what the web view shows.
		assertEquals("Flight of 12 km", shadowOf((WebView) detail.findViewById(R.id.details)).getLastLoadData().data);
		GoogleMap map = map(detail);
		assertEquals(1, map.getPolylines().size());
		assertEquals(5, map.getPolylines().get(0).getPoints().size());
		// The markers sit on the first and last track points, titled take-off and landing.
		assertEquals(2, map.getMarkers().size());
		assertEquals(new LatLng(45.90, 6.10), map.getMarkers().get(0).getPosition());
		assertEquals(detail.getString(R.string.kml_takeoff_title), map.getMarkers().get(0).getTitle());
		assertEquals(new LatLng(45.90, 6.14), map.getMarkers().get(1).getPosition());
		assertEquals(detail.getString(R.string.kml_landing_title), map.getMarkers().get(1).getTitle());

		// The envelope menu item adds a second polyline over the track.
		assertTrue(shadowOf(detail).clickMenuItem(R.id.detail_action_envelop));
		assertEquals(2, map.getPolylines().size());
		Polyline envelope = map.getPolylines().get(1);
		// The four hull corners, without the inner point; a non-null pattern means it is not drawn
		// as a plain solid line.
		assertEquals(4, envelope.getPoints().size());
		assertFalse(envelope.getPoints().contains(new LatLng(45.91, 6.12)));
		assertNotNull(envelope.getPattern());
	}

	@Test
	public void mapListListsAndDeletesArchives() throws Exception {
		// Map archives live in osmdroid under external storage, and only .zip files are listed.
		File maps = new File(Environment.getExternalStorageDirectory(), "osmdroid");
		File alps = writeFile(new File(maps, "alps.zip"), "zip");
		writeFile(new File(maps, "pyrenees.zip"), "zip");
		writeFile(new File(maps, "readme.txt"), "");
		MapFileListActivity list = open(MapFileListActivity.class, new Intent());
		assertEquals(Arrays.asList("alps.zip", "pyrenees.zip"), rows(list));
		contextAction(list, 0, R.id.map_delete);
		confirm();
		assertFalse(alps.exists());
		assertEquals(Arrays.asList("pyrenees.zip"), rows(list));
	}

	@Test
	public void mapCreationOpensWithItsMapAndChoices() {
		MapCreateActivity create = open(MapCreateActivity.class, new Intent().putExtra("fileName", "alps"));
		Spinner providers = create.findViewById(R.id.map_provider_spinner);
		// Three providers; the second one is OpenTopo.
		assertEquals(3, providers.getAdapter().getCount());
		assertEquals(create.getString(R.string.prefs_display_map_provider_opentopo), providers.getAdapter().getItem(1));
		View zooms = create.findViewById(R.id.zoom_multi_spinner);
		// Before any choice is made, the zoom spinner shows a prompt.
		assertEquals(create.getString(R.string.map_select_zoom_levels), ((Spinner) zooms).getSelectedItem());
		zooms.performClick();
		// The zoom dialog offers 20 levels.
		assertEquals(20, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
		// With no area and no zoom levels chosen, Go counts 0 tiles and stays disabled.
		assertEquals(create.getString(R.string.map_go, 0), text(create, R.id.wizard_go));
		assertFalse(create.findViewById(R.id.wizard_go).isEnabled());
		// Taps on the map reach the activity itself, which listens for map clicks.
		assertEquals(create, map(create).getOnMapClickListener());
	}
}
