/*
 * Lists the .kml file names found in the folder returned by StorageHelper.getAlvoToMainFolder,
 * keeping them in wptFiles, which also backs the list adapter. A tap returns the tapped name as
 * "selected_item" with RESULT_OK and finishes the activity. A long press opens a context menu;
 * choosing delete stores the name in selectedListItemName, asks for confirmation, and on success
 * rebuilds the list. The context-menu positions index straight into wptFiles, so the list and the
 * adapter must stay the same object between fills.
 */
package com.alvoto;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.ns31.commons.helpers.StorageHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the .kml files in the AlvoTo main folder. Tapping one returns its name; a long press offers
 * delete.
 */
public class WaypointFileListActivity extends AlvoToBaseActivity {

    private ListView mLvFiles;
    /**
     * Backing list of the adapter, so a ListView position is also an index here.
     */
    private List<String> wptFiles = new ArrayList<String>();
    /**
     * Carries the chosen file from the tap or the context menu to the delete dialog's Yes handler,
     * which runs later.
     */
    private String selectedListItemName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_waypoint_file_list);
        initToolbar();

        // Must be found before fillList, which sets this view's adapter.
        mLvFiles = (ListView) findViewById(R.id.list);

        fillList();
        registerForContextMenu(mLvFiles);

        mLvFiles.setClickable(true);
        mLvFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // A bare file name such as "route.kml", with no folder path.
                selectedListItemName = (String) mLvFiles.getItemAtPosition(position);
                Intent intent = new Intent();
                intent.putExtra("selected_item", selectedListItemName);
                setResult(RESULT_OK, intent);

                //close the activity
                finish();
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar; its up arrow goes through onSupportNavigateUp.
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setIcon(R.drawable.alvoto_roadsign_foot);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Acts as Back: the activity finishes with no result set, so the caller gets
        // RESULT_CANCELED.
        onBackPressed();
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the file list gets this menu; its header shows the long-pressed file name.
        if (v.getId() == R.id.list) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.waypoint_file_contextmenu, menu);
            menu.setHeaderTitle(wptFiles.get(info.position));
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The cast holds because the context menu is registered only for the ListView.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        selectedListItemName = wptFiles.get(info.position);
        if (item.getItemId() == R.id.kml_delete) {
            displayDeleteFileDialog();
        }
        // Returns true for every item, so any selection counts as handled even when it is not
        // delete.
        return true;
    }

    private void fillList() {
        // Cleared first so a refill after a delete does not duplicate names.
        wptFiles.clear();
        File alvoToMainFolder = StorageHelper.getAlvoToMainFolder();

        // Without the folder only a toast is shown and no adapter is set.
        if (alvoToMainFolder == null) {
            Toast.makeText(this, getString(R.string.err_no_external_storage), Toast.LENGTH_LONG).show();
        } else {
            File[] files = alvoToMainFolder.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    // Case-insensitive suffix test: "Route.KML" passes, "route.kml.bak" does not.
                    if (name.toLowerCase().endsWith(".kml"))
                        return true;
                    else
                        return false;
                }
            });

            // listFiles returns null when the path is not a directory or an I/O error occurs; the
            // list is then shown empty.
            if (files != null) {
                for (File f : files) {
                    wptFiles.add(f.getName());
                }
            }
            // A new adapter on each fill is what refreshes the view after a delete.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.listitem_kml, wptFiles);
            mLvFiles.setAdapter(adapter);
        }
    }

    private boolean deleteWaypointFile(String fileName) {
        // Deletes the named file under AlvoTo in the external storage root. Returns false if
        // nothing was deleted.
        File file = new File(Environment.getExternalStorageDirectory(), "AlvoTo/" + fileName);
        return file.delete();
    }

    private void displayDeleteFileDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("");
        alertDialog.setMessage(R.string.kml_confirm_delete);
        alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                boolean deleted = deleteWaypointFile(selectedListItemName);
                // On failure nothing is shown and the list is left as it was.
                if (deleted) {
                    fillList();
                    Toast.makeText(getApplicationContext(), getString(R.string.kml_successfully_deleted), Toast.LENGTH_SHORT).show();
                }
            }
        });
        alertDialog.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
            // No just closes the dialog.
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

}
