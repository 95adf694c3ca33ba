/*
 * Loads an OpenAir airspace file named in the shared preferences and draws its airspaces as Google
 * Map polygons and circles. The constructor reads the preferences, seeds per-class colors and
 * visibility into an Airspaces collection, then starts an asynchronous parser with this object as
 * its listener. When parsing completes, the collection receives the results and the ceiling.
 * Shapes are then built right away, or after a confirmation dialog when the filtered count is
 * large. An AsyncTask builds the shapes hidden on the UI thread, one airspace at a time, and then
 * reveals them together according to each class's visibility.
 */
package com.alvoto.overlays;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.ns31.airspace.Airspace;
import com.ns31.airspace.Airspaces;
import com.ns31.commons.helpers.StorageHelper;
import com.ns31.openair.AsyncOpenAirParser;
import com.alvoto.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Manage displaying of openair airspace.
 *
 */
public class AirspaceOverlay implements AsyncOpenAirParser.OpenAirParserListener {

	// Max airspaces to be displayed before a warning should popup.
	private static final int MAX_AIRSPACE_BEFORE_WARNING = 300;
	
	private Context mCtx;
	private GoogleMap mMap;
	
	/**
	 * Name of the file inside the airspace folder; empty when the preference is unset.
	 */
	private String mSelectedFileName = "";
	
	/**
	 * One options object is reused for every polygon. Its points are cleared before each airspace
	 * is added, and its stroke width and hidden state are set once per build.
	 */
	private PolygonOptions polygonOptions = new PolygonOptions();
	/**
	 * Every polygon added to the map, kept so deleteAirspacesShapes can remove them; circles below
	 * are tracked the same way.
	 */
	private ArrayList<Polygon> polygons = new ArrayList<Polygon>();
	
	private CircleOptions circleOptions = new CircleOptions();
	private ArrayList<Circle> circles = new ArrayList<Circle>();
	
	private SharedPreferences preferences;

	/**
	 * Holds the parsed airspaces, per-class colors and visibility, the file name and the ceiling;
	 * its filtered list is what gets counted, drawn and shown.
	 */
	private Airspaces mAirspaces;
	// Airspace ceiling configured in user preference. Default to 19500
	private int mCeiling;
	
	
	/**
	 * Colors and visibility are put into the collection before parsing starts, because the shape
	 * building that follows parsing reads both.
	 */
	public AirspaceOverlay(Context ctx, GoogleMap map) {
		mMap = map;
		mCtx = ctx;
		
		preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		
		// Get user preferences
		mSelectedFileName = preferences.getString("airspace_file", "");

		// Retrieve and cast the ceiling value. Set it to 19500 if exception occurs.
		try {
			// The ceiling is stored as a string preference. A value such as "abc" throws here, and
			// the catch writes "19500" back so later reads parse.
			mCeiling = Integer.parseInt((preferences.getString("airspace_ceiling", "19500")));
		}
		catch (NumberFormatException e) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("airspace_ceiling", "19500");
			editor.commit();
			mCeiling = 19500;
		}
		
		mAirspaces = new Airspaces();
		// Init airspace colors from resources
		initAirspaceColors();
		
		// Initialize airspaces class visibility
		initAirspaceVisibility();
		// Load airspace based on given file name and status
		parseAndDisplayAirspace();
	}
	
	/**
	 * Hides the drawn airspaces and then removes their map shapes; shapes are only built again
	 * through the parse path.
	 */
	public void cleanAirspaces() {
		// Remove drawables from map
		hideAllAirspaces();
		// Delete objects.
		deleteAirspacesShapes();
		
	}
	
	/**
	 * Removes every recorded polygon and circle from the map.
	 */
	private void deleteAirspacesShapes() {
		
		for (Polygon polygon : polygons) {
			polygon.remove();
		}
		
		for (Circle circle : circles) {
			circle.remove();
		}
	}
	
	/**
	 * Init colors for each airspace class type.
	 */
	private void initAirspaceColors() {
		// Airspace class default border color.
		mAirspaces.setDefaultBorderColor(Airspace.AirspaceClass.A, mCtx.getResources().getColor(R.color.airspace_class_A_border));
		mAirspaces.setDefaultBorderColor(Airspace.AirspaceClass.B, mCtx.getResources().getColor(R.color.airspace_class_B_border));
		mAirspaces.setDefaultBorderColor(Airspace.AirspaceClass.C, mCtx.getResources().getColor(R.color.airspace_class_C_border));
		mAirspaces.setDefaultBorderColor(Airspace.AirspaceClass.D, mCtx.getResources().getColor(R.color.airspace_class_D_border));
		mAirspaces.setDefaultBorderColor(Airspace.AirspaceClass.E, mCtx.getResources().getColor(R.color.airspace_class_E_border));
		mAirspaces.setDefaultBorderColor(Airspace.AirspaceClass.P, mCtx.getResources().getColor(R.color.airspace_class_P_border));
		mAirspaces.setDefaultBorderColor(Airspace.AirspaceClass.Q, mCtx.getResources().getColor(R.color.airspace_class_Q_border));
		mAirspaces.setDefaultBorderColor(Airspace.AirspaceClass.R, mCtx.getResources().getColor(R.color.airspace_class_R_border));
		mAirspaces.setDefaultBorderColor(Airspace.AirspaceClass.TMZ, mCtx.getResources().getColor(R.color.airspace_class_TMZ_border));
		mAirspaces.setDefaultBorderColor(Airspace.AirspaceClass.CTR, mCtx.getResources().getColor(R.color.airspace_class_CTR_border));
		mAirspaces.setDefaultBorderColor(Airspace.AirspaceClass.W, mCtx.getResources().getColor(R.color.airspace_class_W_border));
		
		// Airspace class default inner area color.
		mAirspaces.setDefaultAreaColor(Airspace.AirspaceClass.A, mCtx.getResources().getColor(R.color.airspace_class_A_area));
		mAirspaces.setDefaultAreaColor(Airspace.AirspaceClass.B, mCtx.getResources().getColor(R.color.airspace_class_B_area));
		mAirspaces.setDefaultAreaColor(Airspace.AirspaceClass.C, mCtx.getResources().getColor(R.color.airspace_class_C_area));
		mAirspaces.setDefaultAreaColor(Airspace.AirspaceClass.D, mCtx.getResources().getColor(R.color.airspace_class_D_area));
		mAirspaces.setDefaultAreaColor(Airspace.AirspaceClass.E, mCtx.getResources().getColor(R.color.airspace_class_E_area));
		mAirspaces.setDefaultAreaColor(Airspace.AirspaceClass.P, mCtx.getResources().getColor(R.color.airspace_class_P_area));
		mAirspaces.setDefaultAreaColor(Airspace.AirspaceClass.Q, mCtx.getResources().getColor(R.color.airspace_class_Q_area));
		mAirspaces.setDefaultAreaColor(Airspace.AirspaceClass.R, mCtx.getResources().getColor(R.color.airspace_class_R_area));
		mAirspaces.setDefaultAreaColor(Airspace.AirspaceClass.TMZ, mCtx.getResources().getColor(R.color.airspace_class_TMZ_area));
		mAirspaces.setDefaultAreaColor(Airspace.AirspaceClass.CTR, mCtx.getResources().getColor(R.color.airspace_class_CTR_area));
		mAirspaces.setDefaultAreaColor(Airspace.AirspaceClass.W, mCtx.getResources().getColor(R.color.airspace_class_W_area));
	}
	
	/**
	 * Retrieve default visibility of each airspace class. 
	 */
	private void initAirspaceVisibility() {
		// Each class defaults to visible when its preference key is absent.
		mAirspaces.setAirspaceClassIsVisible(Airspace.AirspaceClass.A, preferences.getBoolean("display_airspace_A", true));
		mAirspaces.setAirspaceClassIsVisible(Airspace.AirspaceClass.B, preferences.getBoolean("display_airspace_B", true));
		mAirspaces.setAirspaceClassIsVisible(Airspace.AirspaceClass.C, preferences.getBoolean("display_airspace_C", true));
		mAirspaces.setAirspaceClassIsVisible(Airspace.AirspaceClass.D, preferences.getBoolean("display_airspace_D", true));
		mAirspaces.setAirspaceClassIsVisible(Airspace.AirspaceClass.E, preferences.getBoolean("display_airspace_E", true));
		mAirspaces.setAirspaceClassIsVisible(Airspace.AirspaceClass.P, preferences.getBoolean("display_airspace_P", true));
		mAirspaces.setAirspaceClassIsVisible(Airspace.AirspaceClass.Q, preferences.getBoolean("display_airspace_Q", true));
		mAirspaces.setAirspaceClassIsVisible(Airspace.AirspaceClass.R, preferences.getBoolean("display_airspace_R", true));
		mAirspaces.setAirspaceClassIsVisible(Airspace.AirspaceClass.W, preferences.getBoolean("display_airspace_W", true));
		mAirspaces.setAirspaceClassIsVisible(Airspace.AirspaceClass.TMZ, preferences.getBoolean("display_airspace_TMZ", true));
		mAirspaces.setAirspaceClassIsVisible(Airspace.AirspaceClass.CTR, preferences.getBoolean("display_airspace_CTR", true));		
	}
	
	
	/**
	 * Show or hide the filtered airspaces.
	 * @param visible : true to set airspaces visible, false otherwise.
	 */
	private void setAirspacesAreVisible(boolean visible) {
		// A shape is shown only if both the request and its class flag allow it. Showing with
		// class E disabled leaves E airspaces hidden, while hiding ignores the class flags.
		for (Airspace airspace : mAirspaces.getFilteredAirspaces()) {
			airspace.setVisible(visible && mAirspaces.isAirspaceClassVisible(airspace.getAirClass()));
		}
	}
	
	private void hideAllAirspaces() {
		setAirspacesAreVisible(false);
	}
	
	private void showAllAirspaces() {
		setAirspacesAreVisible(true);
	}
	
	/**
	 * Parse airspace file.
	 */
	private void parseAndDisplayAirspace() {
		// The file name is stored on the collection so the warning dialog title can show it.
		mAirspaces.setFileName(mSelectedFileName);
		AsyncOpenAirParser parser = new AsyncOpenAirParser(mCtx);
		File airspaceFileFolder = StorageHelper.getAlvoToAirspaceFileFolder();
		// The listener is registered before execute so the completion or cancel callback reaches
		// this object.
		parser.addListener(this);
		// Without an airspace folder, no parse is started and no shapes are built.
		if(airspaceFileFolder != null) {
			// TODO : must check if file exists.
			parser.execute(airspaceFileFolder.getPath() + "/" + mSelectedFileName);	
		}
	}

	/**
	 * Called when the parser task is completed.
	 * Display airspace info if the number of airspace is greater than a defined limit.
	 * Otherwise start to create airspace shapes.
	 */
	@Override
	public void OnOpenAirParserCompleted(ArrayList<Airspace> newAirspaces) {
		// The filtered list is read only after both the new airspaces and the ceiling are set.
		mAirspaces.setAirspaces(newAirspaces);
		mAirspaces.setCeiling(mCeiling);
		// The threshold is strict: 300 filtered airspaces are built directly, while 301 bring up
		// the dialog first.
		if (mAirspaces.getFilteredAirspaces().size() > MAX_AIRSPACE_BEFORE_WARNING)
			displayAirspacesInfoDialog();
		else
			createAirspacesShapes();
	}

	@Override
	public void OnOpenAirParserCanceled() {
		// Parse cancellation only shows a short message; no shapes are created.
		Toast.makeText(mCtx, mCtx.getResources().getText(R.string.airspace_parse_canceled), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Display some information about the parsed airspaces.
	 */
	private void displayAirspacesInfoDialog() {
		AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(mCtx);
		String title = mCtx.getResources().getString(R.string.airspace_parse_file) + mAirspaces.getFileName();
		// The count shown is the filtered size, matching what would be drawn.
		String msg = "\n" + mCtx.getResources().getString(R.string.airspace_parse_completed, mAirspaces.getFilteredAirspaces().size());
		msg += "\n\n" + mCtx.getResources().getString(R.string.airspace_parse_warning);

		dlgAlert.setTitle(title);
		// Yes builds the shapes. The neutral No button only closes the dialog, leaving the map
		// without airspaces from this file.
		dlgAlert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				createAirspacesShapes();
		   }
		});

		dlgAlert.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//Do nothing, just close the dialog
		   }
		});

		dlgAlert.setMessage(msg);
		dlgAlert.show();
	}

	/**
	 * Create airspace shapes.
	 */
	private void createAirspacesShapes() {
		// Stroke width and hidden state are set on the shared options before the task starts, so
		// every shape starts invisible and is only revealed in onPostExecute.
		if (mAirspaces.getFilteredAirspaces() != null) {
			polygonOptions.strokeWidth(3.0f);
			polygonOptions.visible(false);
			circleOptions.strokeWidth(3.0f);
			circleOptions.visible(false);
			new CreateAirspacesTask().execute(mAirspaces);
		}
	}

	/**
	 * Runs on the UI thread from onProgressUpdate. It builds one map shape from the shared options
	 * and hands it to the airspace, so the airspace holds its own shape.
	 */
	private void createAirspaceObjects(Airspace airspace) {
		Airspace.AirspaceClass airClass = airspace.getAirClass();
		
		if (airspace.isPolygon) {	
			// Polygons with no points are skipped: no shape is added or recorded.
			if (airspace.getPoints().size() > 0) {
				// Default class colors are applied only when the airspace has no custom color of
				// its own.
				if (!airspace.hasCustomAreaColor())
					polygonOptions.fillColor(mAirspaces.getDefaultAreaColor(airClass));
				if (!airspace.HasCustomBorderColor())
					polygonOptions.strokeColor(mAirspaces.getDefaultBorderColor(airClass));
				
				// Clean points from previous airspace before adding news.
				polygonOptions.getPoints().clear();
				
				// The points were cleared just above, so this polygon holds only this airspace's
				// points rather than accumulating earlier ones.
				polygonOptions.addAll(airspace.getPoints());
				// Create and add polygon to google map.
				Polygon polygonToAdd = mMap.addPolygon(polygonOptions);
				// Update airspace object with polygon reference.
				airspace.setPolygon(polygonToAdd);
				// Add the polygon to an array list for further deletion.
				polygons.add(polygonToAdd);
			}
		}
		else if (airspace.isCircle) {
			if (!airspace.hasCustomAreaColor())
				circleOptions.fillColor(mAirspaces.getDefaultAreaColor(airClass));
			if (!airspace.HasCustomBorderColor())
				circleOptions.strokeColor(mAirspaces.getDefaultBorderColor(airClass));
			
			// Center and radius come from the airspace; CircleOptions takes the radius in meters.
			circleOptions.center(airspace.Center).radius(airspace.Radius);
			Circle circleToAdd = mMap.addCircle(circleOptions);
			// Update airspace object with circle reference.
			airspace.setCircle(circleToAdd);
			// Add the circle to an array list for further deletion.
			circles.add(circleToAdd);
		}
	}
	
	// Asynchronously create airspaces shapes (circle or polygon).
	private class CreateAirspacesTask extends AsyncTask<Airspaces, Airspace, String> {
	    
		private ProgressDialog dialog;
		private Airspaces mAirspaces;
		/**
		 * Cleared by the dialog's cancel listener and checked by the background loop before each
		 * airspace.
		 */
		boolean running = true;
		/**
		 * Filtered count, used as the divisor for the progress percentage.
		 */
		private long nbAirspaces;
		private long nbProcessed;
		
		@Override
		protected void onPreExecute()
		{
			// The progress dialog runs from 0 to 100. Cancelling it with back stops the loop and
			// cancels the task, while touches outside the dialog are ignored.
			dialog = new ProgressDialog(mCtx);
			dialog.setMax(100);
			dialog.setTitle(mCtx.getString(R.string.airspace_building_in_progress));
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		    dialog.setCancelable(true);
		    dialog.setCanceledOnTouchOutside(false);
		    dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
	            public void onCancel(DialogInterface dialog) {
	            	running = false;
	            	// cancel(true) interrupts the sleeping thread. The catch absorbs the
	            	// interruption, and the loop then sees running false and breaks.
	            	cancel(true);
	            }
	        });
		    dialog.show();
		}
		
		@Override
		protected String doInBackground(Airspaces... params) {
			// Shadows the outer field, using the same object that was passed to execute.
			mAirspaces = params[0];
			nbAirspaces = mAirspaces.getFilteredAirspaces().size();
			for (Airspace airspace : mAirspaces.getFilteredAirspaces()) {
				if (running == false) {
					break;
				}					
				// Map shapes are created on the UI thread, so the background thread only hands
				// each airspace over through publishProgress.
				publishProgress(airspace);
				try {
					// A 10 ms pause per airspace paces the updates, so 300 airspaces add at least
					// 3 s.
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		protected void onProgressUpdate(Airspace... airspace) {
			nbProcessed++;
			// The multiplication is done in long before the division: 150 of 600 processed gives
			// 15000 / 600 = 25 percent. nbAirspaces is not zero here because updates are published
			// only from inside the loop.
			int progress =  (int)(nbProcessed*100/nbAirspaces);
			dialog.setProgress(progress);
			createAirspaceObjects(airspace[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// Reveals the hidden shapes, applying each class's visibility flag.
			showAllAirspaces();
		}
		
		@Override
		protected void onCancelled() {
			dialog.setMax(0);
			// After a cancel, onPostExecute does not run, so the shapes built so far stay hidden.
			dialog.dismiss();

		}
	}	
}
