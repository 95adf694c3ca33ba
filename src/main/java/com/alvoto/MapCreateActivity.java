/*
 * Lets the user pick a rectangle on a Google map, a set of zoom levels from 0 to 19 and a tile
 * source. It then downloads the tiles covering that rectangle into a temporary folder, zips them
 * into the maps folder and removes the temporary tree. Map clicks place corner A and then corner B
 * on the SelectionOverlay, marker drags redraw the zone, and the zoom MultiSpinner reports its
 * checked levels through onItemsSelected. UpdateDisplay enables the Go button only once both a
 * zone and zooms exist. Go asks for confirmation, then LoadTilesAsyncTask runs the download behind
 * a progress dialog fed by publishProgress codes.
 */
package com.alvoto;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.android.gms.tasks.OnSuccessListener;
import com.ns31.commons.helpers.StorageHelper;
import com.alvoto.helpers.TileHelper;
import com.alvoto.helpers.ZipHelper;
import com.alvoto.overlays.SelectionOverlay;
import com.alvoto.tileproviders.OSMMapnikTileProvider;
import com.alvoto.tileproviders.OpenTopoMap;
import com.alvoto.tileproviders.WorldImageryTileProvider;
import com.alvoto.view.MultiSpinner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MapCreateActivity extends AlvoToBaseActivity implements  MultiSpinner.MultiSpinnerListener,
    GoogleMap.OnMapClickListener,
    GoogleMap.OnMapLongClickListener,
    GoogleMap.OnMarkerClickListener,
    GoogleMap.OnMarkerDragListener,
    OnMapReadyCallback
    {

    /**
     * Zoom that moveToLastLocation applies before centring on the device's last known position.
     */
    private final static int DEFAULT_MAP_ZOOM = 12;
    private GoogleMap map;

    private TextView tvWizard;
    private Button btGo;
    /**
     * Set once both corners exist; after that, marker drags redraw the zone and refresh the tile
     * count.
     */
    private boolean mZoneSelected;

    /**
     * Taken from the fileName extra; names the temporary tree AlvoTo/<name> and the archive
     * <name>.zip.
     */
    private String mMapFileName;
    /**
     * With mZoneSelected, gates UpdateDisplay; set on the first zoom callback and never cleared.
     */
    private boolean mZoomsSelected;
    /**
     * Click state: the first map click creates corner A, the second creates corner B, and later
     * clicks add no corners.
     */
    private boolean mACreatedSelected;
    private boolean mBCreatedSelected;


        private Location mLastLocation;
    private LocationManager mLocationManager;
    private String mLocationProvider;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Window features must be requested before content is set, so this precedes
            // super.onCreate and setContentView.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_map_creation);

            initToolbar();

            // Filled by MapFileListActivity.displayCreateMapDialog with the name typed in
            // MapNameActivity.
            mMapFileName = getIntent().getExtras().getString("fileName");

            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMapAsync(this);

            // Creation Wizard //
            tvWizard = findViewById(R.id.wizard_subtitle);
            // The wizard text is four instruction lines: create corners, drag them, pick zooms,
            // pick a provider.
            StringBuilder sb = new StringBuilder(getString(R.string.map_wiz_create_corners)).append('\n').append(getString(R.string.map_wiz_drag_corners)).append('\n')
                    .append(getString(R.string.map_wiz_select_zooms)).append('\n').append(getString(R.string.map_wiz_select_provider));
            tvWizard.setText(sb.toString());

            btGo = (Button)findViewById(R.id.wizard_go);
            // Stays disabled until UpdateDisplay sees both a zone and zoom levels; the label
            // starts at 0 tiles.
            btGo.setEnabled(false);

            btGo.setText(getString(R.string.map_go, 0));

            btGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DisplayWarningBeforeDownloadDialog();
                }
            });

            // Default used until the provider spinner reports a choice; it matches spinner
            // position 0.
            mTileProvider = new OSMMapnikTileProvider();
            FillZoomSpinner();
            FillProviderSpinner();
    }

    private void initToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setIcon(R.drawable.google_earth);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * The overlay and the click and drag listeners are bound only here, so no corner can be placed
     * before the map is ready; afterwards the camera is sent to the last known position.
     */
    @Override
        public void onMapReady(GoogleMap googleMap)
        {
                this.map = googleMap;
                mSelectionOverlay = new SelectionOverlay(this, map);

                map.getUiSettings().setRotateGesturesEnabled(false);
                map.getUiSettings().setZoomControlsEnabled(true);
                map.getUiSettings().setTiltGesturesEnabled(false);
                map.getUiSettings().setCompassEnabled(false);
                map.getUiSettings().setZoomGesturesEnabled(true);

                map.setOnMapClickListener(this);
                map.setOnMapLongClickListener(this);
                map.setOnMarkerClickListener(this);
                map.setOnMarkerDragListener(this);

            initFirstLocation();
        }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Offers 20 entries "0" to "19", so an index in the returned boolean array equals its zoom
     * level; UpdateDisplay and the task read indices 0 to 19.
     */
    private void FillZoomSpinner()
    {
        MultiSpinner multiSpinner = (MultiSpinner)findViewById(R.id.zoom_multi_spinner);

        List<String> lstChoices = new ArrayList<String>();
        for (int i = 0 ; i <= 19 ; i++)
            lstChoices.add(String.format("%d", i));

        multiSpinner.setItems(lstChoices, getString(R.string.map_select_zoom_levels), this);
        multiSpinner.setPromptId(R.string.map_select_zoom_levels);
    }

    private UrlTileProvider mTileProvider;

    private void FillProviderSpinner()
    {
        Spinner providerSpinner = (Spinner)findViewById(R.id.map_provider_spinner);

        List<String> providers = new ArrayList<String>();
        providers.add(getString(R.string.prefs_display_map_provider_mapnik));
        providers.add(getString(R.string.prefs_display_map_provider_opentopo));
        providers.add(getString(R.string.prefs_display_map_provider_worldimagery));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, providers);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        providerSpinner.setAdapter(dataAdapter);

        providerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Positions follow the order of the providers list: 0 Mapnik, 1 OpenTopoMap, 2
                // World Imagery; any other value falls back to Mapnik.
                switch (pos)
                {
                    case 0:
                        mTileProvider = new OSMMapnikTileProvider();
                        break;
                    case 1:
                        mTileProvider = new OpenTopoMap();
                        break;
                    case 2:
                        mTileProvider = new WorldImageryTileProvider();
                        break;
                    default:
                        mTileProvider = new OSMMapnikTileProvider();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Checked state per zoom level, index equal to zoom; StartDownload hands this same array
     * object to the task.
     */
    private boolean[] mSelectedZooms;
    private SelectionOverlay mSelectionOverlay;

    @Override
    public void onItemsSelected(boolean[] selected)
    {
        mZoomsSelected = true;
        mSelectedZooms = selected;
        UpdateDisplay();
    }

    @Override
    public void onMapClick(final LatLng point) {

        if (!mACreatedSelected)
        {
            mSelectionOverlay.CreateA(point);
            mACreatedSelected = true;
            Toast.makeText(getApplicationContext(), getString(R.string.map_drag_corners), Toast.LENGTH_SHORT).show();
        }
        else if (!mBCreatedSelected)
        {
            // The second click places B and draws the rectangle between A and B.
            mSelectionOverlay.CreateB(point);
            mSelectionOverlay.DrawZone(true);
            mBCreatedSelected = true;
            Toast.makeText(getApplicationContext(), getString(R.string.map_drag_corners), Toast.LENGTH_SHORT).show();
        }
        // Runs once: after the second click it marks the zone ready and computes the first tile
        // count; later clicks change nothing.
        if (mACreatedSelected && mBCreatedSelected && !mZoneSelected)
        {
            mZoneSelected = true;
            UpdateDisplay();
        }
    }

    @Override
    public void onMapLongClick(LatLng point)
    {
    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        // Returning false leaves the map's default marker click handling in place.
        return false;
    }

    @Override
    public void onMarkerDrag(Marker marker)
    {
        // Before both corners exist there is no zone, so dragging corner A alone redraws nothing.
        if (mZoneSelected)
            mSelectionOverlay.DrawZone(false);
    }

    @Override
    public void onMarkerDragEnd(Marker marker)
    {
        // The corners moved, so the zone is redrawn and the tile count recomputed from the new
        // positions.
        if (mZoneSelected)
        {
            mSelectionOverlay.DrawZone(true);
            UpdateDisplay();
        }
    }

    @Override
    public void onMarkerDragStart(Marker marker)
    {
    }

    /**
     * Sums ComputeXYTilesCount over each checked zoom, e.g. zooms 10 and 11 checked give count(10)
     * + count(11), and shows the total on the Go button. Until both flags are set nothing changes,
     * so Go stays disabled.
     */
    private void UpdateDisplay()
    {
        if (mZoomsSelected && mZoneSelected)
        {
            mNbTiles = 0;
            for (int i = 0 ; i <= 19 ; i++)
            {
                if (mSelectedZooms[i])
                    mNbTiles += TileHelper.ComputeXYTilesCount(mSelectionOverlay.getCornerA().latitude, mSelectionOverlay.getCornerB().latitude, mSelectionOverlay.getCornerA().longitude, mSelectionOverlay.getCornerB().longitude, i);
            }

            // Update Nb Tiles
            btGo.setText(getString(R.string.map_go, mNbTiles));
            btGo.setEnabled(true);
            btGo.setTextColor(getResources().getColor(R.color.map_green_completed));
        }
    }

    /**
     * The fused client's success listener is delivered after this method returns, so the check
     * below sees mLastLocation as it stands now and falls back to the network provider. Both paths
     * may move the camera.
     */
    private void initFirstLocation() {
        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            mLastLocation = location;
                            moveToLastLocation();
                        }
                    }
                });

        if ( mLastLocation == null) {
            // Check last known location
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            try {
                // Try to get last network position
                mLastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                // getLastKnownLocation can return null; moveToLastLocation ignores a null
                // location.
                moveToLastLocation();
            } catch (SecurityException e) {
                // Without location permission getLastKnownLocation throws; the message is shown
                // and the camera stays where it was.
                Toast.makeText(this, "SecurityException:\n" + e.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void moveToLastLocation() {
        if (mLastLocation != null) {
            // zoomTo applies at once, so MoveMap's builder copies zoom 12 from the current camera
            // and animates only the target.
            float zoom = DEFAULT_MAP_ZOOM;
            map.moveCamera(CameraUpdateFactory.zoomTo(zoom));
            MoveMap(mLastLocation);
        }
    }

    private void MoveMap(Location location) {
        // Move map
        LatLng latLng = toLatLng(location);
        CameraPosition.Builder cameraPosition = new CameraPosition.Builder(
                map.getCameraPosition());
        cameraPosition.target(latLng);
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition.build()));

    }

    public static LatLng toLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Reports the error count that LoadTilesAsyncTask accumulated in mNbDownloadErrors.
     */
    private void DisplayErrorDialog()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle("");

        // set dialog message
        alertDialogBuilder.setMessage(getString(R.string.map_download_errors, mNbDownloadErrors));

        alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)
            {
            }
        });

        AlertDialog ad = alertDialogBuilder.create();
        ad.show();
    }

    private void DisplayMessageDialog(int p_MessageId)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle("");

        // set dialog message
        alertDialogBuilder.setMessage(p_MessageId);

        alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)
            {
            }
        });

        AlertDialog ad = alertDialogBuilder.create();
        ad.show();
    }

    private void DisplayWarningBeforeDownloadDialog()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle("");

        // set dialog message
        alertDialogBuilder.setMessage(R.string.map_download_warning);

        // The download starts only on OK; Cancel closes the dialog with no action.
        alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                StartDownload();
            }
        });

        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog ad = alertDialogBuilder.create();
        ad.show();
    }


    /**
     * Tile count last shown on the Go button.
     */
    private int mNbTiles;
    /**
     * Shared with LoadTilesAsyncTask: reset in its constructor, increased per zoom in
     * doInBackground, read by DisplayErrorDialog.
     */
    private int mNbDownloadErrors;

    /**
     * Captures provider, zoom array and corners as they are at this moment; picking another
     * provider later does not affect a running task.
     */
    private void StartDownload()
    {
        // Instantiate the AsyncTask...
        LoadTilesAsyncTask loadTilesTask = new LoadTilesAsyncTask(this, mTileProvider, mMapFileName, mSelectedZooms, mSelectionOverlay.getCornerA(), mSelectionOverlay.getCornerB());
        // and execute it.
        loadTilesTask.execute("");
    }

    /**
     * Inner class so it can show the activity's dialogs and write mNbDownloadErrors. Flow:
     * onPreExecute builds the dialog, doInBackground downloads per zoom then zips and cleans,
     * onPostExecute or onCancelled closes it.
     */
    public class LoadTilesAsyncTask extends AsyncTask<String, Integer, Integer> {

        private Context mCtx;
        private String mFileName;
        private boolean[] mZoomLevels;
        LatLng mCornerA;
        LatLng mCornerB;
        private ProgressDialog dialog;
        int mNbTotalTilesToDownload;
        int mNbTotalTilesDownloaded;
        UrlTileProvider mTileProvider;


        public LoadTilesAsyncTask(Context context, UrlTileProvider provider, String fileName, boolean[] zoomLevels, LatLng cornerA, LatLng cornerB)
        {
            mCtx = context;
            mFileName = fileName;
            mZoomLevels = zoomLevels;
            mCornerA = cornerA;
            mCornerB = cornerB;
            // Same per-zoom sum as UpdateDisplay; used as the progress bar maximum.
            mNbTotalTilesToDownload = ComputeNbTotalTiles();
            mNbTotalTilesDownloaded = 0;
            mNbDownloadErrors = 0;
            mTileProvider = provider;
        }

        private int ComputeNbTotalTiles()
        {
            int nbTotalTiles = 0;
            for (int i = 0 ; i <= 19 ; i++)
            {
                if (mZoomLevels[i])
                {
                    nbTotalTiles += TileHelper.ComputeXYTilesCount(mCornerA.latitude, mCornerB.latitude, mCornerA.longitude, mCornerB.longitude, i);
                }
            }
            return nbTotalTiles;
        }

        // Pre-load - UI thread
        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(mCtx);

            dialog.setMax(mNbTotalTilesToDownload);

            dialog.setTitle(mCtx.getString(R.string.map_loading_in_progress));
            dialog.setMessage(mCtx.getString(R.string.map_initialization));
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            // Cancelling the dialog shows a cancellation message and calls cancel(true); the
            // background loops then stop at their next isCancelled check and onCancelled runs
            // instead of onPostExecute.
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    DisplayMessageDialog(R.string.map_download_cancelled);
                    cancel(true);
                }
            });

            dialog.show();
        }

        @Override
        protected Integer doInBackground(String... StringParams) {
            for (int i = 0 ; i <= 19 ; i++)
            {
                if (isCancelled())
                    return -1;

                if (mZoomLevels[i])
                {
                    // Each zoom adds its count of failed tiles to the shared total.
                    mNbDownloadErrors += DownloadZoomTiles(i);
                }
            }

            // On cancel the zip and the cleanup are skipped, so tiles already written remain in
            // the temporary folder.
            if (!isCancelled())
            {
                ZipTiles();
                DeleteTempFolder();
            }

            return mNbDownloadErrors;
        }

        protected void onCancelled() {
            // Dismisses the dialog when the task was cancelled, since onPostExecute does not run
            // then.
            dialog.setMax(0);
            dialog.dismiss();
        }

        // UI thread
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Any failed tile makes the result positive and brings up the error dialog; 0 means
            // every tile was saved.
            if (result > 0)
                DisplayErrorDialog();
            else
                DisplayMessageDialog(R.string.map_download_success);
            dialog.dismiss();
        }

        /**
         * values[0] selects the update: 1 carries total downloaded, zoom, tiles done at that zoom
         * and tiles for that zoom; 2 means archiving; 3 means cleaning.
         */
        protected void onProgressUpdate(Integer... values) {
            int op = values[0];
            if (op == 1)
            {
                dialog.setProgress(values[1]);
                dialog.setMessage(mCtx.getString(R.string.map_zoom_level_in_progress, values[2], values[3], values[4]));
            }
            else if (op == 2)
            {
                dialog.setMessage(mCtx.getString(R.string.map_archiving));
            }
            else if (op == 3)
            {
                dialog.setMessage(mCtx.getString(R.string.map_cleaning));
            }
        }

        private int DownloadZoomTiles(int zoom)
        {
            // Tile count for this zoom, shown as the denominator in the progress message.
            int nbTotalXY = TileHelper.ComputeXYTilesCount(mCornerA.latitude, mCornerB.latitude, mCornerA.longitude, mCornerB.longitude, zoom);
            int xA = TileHelper.ComputeX(mCornerA.longitude, zoom);
            int xB = TileHelper.ComputeX(mCornerB.longitude, zoom);
            int yA = TileHelper.ComputeY(mCornerA.latitude, zoom);
            int yB = TileHelper.ComputeY(mCornerB.latitude, zoom);

            // Min and max let the corners lie in any order, e.g. xA=5, xB=3 give columns 3 to 5;
            // with yA=yB=2 there is one row, so three tiles are requested.
            int startX = (xA < xB) ? xA : xB;
            int endX = (xA > xB) ? xA : xB;
            int startY = (yA < yB) ? yA : yB;
            int endY = (yA > yB) ? yA : yB;

            int nErrors = 0;
            int zoomCounter = 0;

            for (int currentX = startX ; currentX <= endX ; currentX++)
            {
                // Every provider writes under the Mapnik subfolder, which is the folder ZipTiles
                // archives.
                String folderPath = "AlvoTo/" + mFileName + "/Mapnik/" + zoom + "/" + currentX;

                for (int currentY = startY ; currentY <= endY ; currentY++)
                {
                    // Checked per tile so cancellation stops within one request; -1 is returned
                    // instead of an error count.
                    if (isCancelled())
                        return -1;

                    java.net.URL tileUrl = mTileProvider.getTileUrl(currentX, currentY, zoom);

                    // Each tile is stored as <zoom>/<x>/<y>.png below the Mapnik folder.
                    boolean result = TileHelper.getTileFromURL(tileUrl, folderPath, currentY + ".png");

                    // Only saved tiles advance the progress bar; failures go to nErrors, so with
                    // errors the bar ends below its maximum.
                    if (result)
                    {
                        zoomCounter++;
                        mNbTotalTilesDownloaded++;
                        publishProgress(1, mNbTotalTilesDownloaded, zoom, zoomCounter, nbTotalXY);
                    }
                    else
                    {
                        nErrors++;
                    }
                }
            }

            return nErrors;
        }

        /**
         * Archives the Mapnik subtree as <fileName>.zip in the maps folder, which is where
         * MapFileListActivity deletes files.
         */
        private void ZipTiles()
        {
            publishProgress(2);
            File tileToZipFolder = StorageHelper.GetFolder("AlvoTo/" + mFileName + "/Mapnik");
            ZipHelper.ZipFolder(tileToZipFolder, StorageHelper.getAlvoToMapsFolder().getPath() + '/' + mFileName + ".zip");
        }

        private void DeleteTempFolder()
        {
            publishProgress(3);
            // Removes the whole AlvoTo/<fileName> tree, including the unzipped tiles, after
            // archiving.
            StorageHelper.DeleteFolder(StorageHelper.GetFolder("AlvoTo/" + mFileName));
        }
    }
}
