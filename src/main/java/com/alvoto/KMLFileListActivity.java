/*
 * Lists the flight files in the app's main storage folder and offers actions on each one through a
 * long-press context menu. The list holds .kml, .igc and .gpx files except waypoints.kml, in
 * reverse name order. Choosing a menu item stores the file name in mSelectedListItemName, which
 * the delete dialog and replay read later. Replay hands the file name and an action code back to
 * the calling activity and finishes. Details and CFDM open other activities for .kml files only.
 */
package com.alvoto;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import androidx.core.content.FileProvider;

import com.alvoto.helpers.IntentHelper;
import com.ns31.commons.helpers.StorageHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KMLFileListActivity extends AlvoToBaseActivity {
    /**
     * Holds bare file names, not paths, in the same order as the adapter rows, so a context menu
     * position indexes straight into it.
     */
    private List<String>	mKmlFiles = new ArrayList<String>();
    /**
     * Set when a context item is chosen and read later by the delete confirmation callback, so it
     * must not change while that dialog is open.
     */
    private String		mSelectedListItemName;
    private ListView		mLvFiles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kml_list);
        initToolbar();
        mLvFiles = (ListView) findViewById(R.id.list);
        fillList();
        registerForContextMenu(mLvFiles);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(true);
            mActionBar.setIcon(R.drawable.google_earth);
        }
    }

    /**
     * The extension test ignores case, so "FLIGHT.KML" counts as a KML file.
     */
    private boolean isKMLFile(String fileName) {
        return fileName.toLowerCase().endsWith(".kml");
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the file list inflates this menu; for any other view only the superclass menu is
        // built.
        if (v.getId() == R.id.list) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.kml_file_contextmenu, menu);
            menu.setHeaderTitle(mKmlFiles.get(info.position));

            String fileName = mKmlFiles.get(info.position);
            // Details exist only for KML files. The CFDM item appears only when ALVOTO.isFrench is
            // true.
            menu.findItem(R.id.kml_detail).setVisible(isKMLFile(fileName));
            menu.findItem(R.id.kml_cfdm).setVisible(ALVOTO.isFrench(getApplicationContext()));
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The position is a row index into mKmlFiles, valid because the adapter is backed by this
        // same list.
        mSelectedListItemName = mKmlFiles.get(info.position);

        if (item.getItemId() == R.id.kml_delete) {
            displayDeleteFileDialog();
            return true;
        } else if (item.getItemId() == R.id.kml_share) {
            shareFile(mSelectedListItemName);
            return true;
        } else if (item.getItemId() == R.id.kml_replay) {
            tryReplay(mSelectedListItemName);
            return true;
        } else if (item.getItemId() == R.id.kml_detail) {
            displayDetailsDialog(mSelectedListItemName);
            return true;
        } else if (item.getItemId() == R.id.kml_cfdm) {
            displayCFDMDialog(mSelectedListItemName);
        }
        // Every item, including unknown ones, is reported as handled, so none reach the
        // superclass.
        return true;
    }

    private void fillList() {
        // Clearing before reloading stops entries from being duplicated when the list is refreshed
        // after a delete.
        mKmlFiles.clear();
        final File dir = StorageHelper.getAlvoToMainFolder();
        if (dir == null) {
            Toast.makeText(this, getString(R.string.err_no_external_storage), Toast.LENGTH_LONG).show();
        } else {
            File[] myFiles = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // The filter lower-cases each name, so "Flight.GPX" is listed while
                    // "WAYPOINTS.KML" is left out.
                    name = name.toLowerCase();
                    return ((name.endsWith(".kml") || name.endsWith(".igc") || name.endsWith(".gpx")) && !name.equals("waypoints.kml"));
                }
            });
            if (myFiles != null) {
                for (File file : myFiles) {
                    mKmlFiles.add(file.getName());
                }
            }
            // Sorting and then reversing gives descending name order, so "b.kml" is listed before
            // "a.kml".
            Collections.sort(mKmlFiles);
            Collections.reverse(mKmlFiles);

            ArrayAdapter<String> ltFiles = new ArrayAdapter<String>(this, R.layout.listitem_kml, mKmlFiles);
            mLvFiles.setAdapter(ltFiles);
        }
    }

    private void tryReplay(String fileName) {
        if (isKMLFile(fileName)) {
            // Passes the field, which holds the same name as fileName because the only caller
            // passes that field.
            sendResultIntent(IntentHelper.ACTIVITY_KML_FILE_LIST_REPLAY, mSelectedListItemName);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.cannot_replay_file), Toast.LENGTH_SHORT).show();
        }
    }

    private boolean deleteKMLFile(String fileName) {
        File dir = Environment.getExternalStorageDirectory();
        // The path is built from the external storage root plus "AlvoTo/", while the list comes
        // from StorageHelper.getAlvoToMainFolder(); deleting works only when both point to the
        // same folder.
        File file = new File(dir, "AlvoTo/" + fileName);

        return file.delete();
    }

    private boolean shareFile(String fileName) {
        File dir = Environment.getExternalStorageDirectory();
        File attached = new File(dir, "AlvoTo/" + fileName);
        // The authority must match a FileProvider declared by the app, and the resulting content
        // URI is what lets the receiving app read the file.
        Uri uri = FileProvider.getUriForFile(this, "com.alvoto.lite.provider", attached);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.kml_mail_object));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.kml_mail_content));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("text/plain");
        // When no app handles ACTION_SEND the method returns false without any message, and the
        // caller ignores that result.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, getString(R.string.kml_menu_share)));
            return true;
        }
        return false;
    }

    private void displayDeleteFileDialog() {
        final AlertDialog.Builder alertBox = new AlertDialog.Builder(this);

        alertBox.setTitle("");
        alertBox.setMessage(R.string.kml_confirm_delete);
        alertBox.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The list is refreshed and a toast shown only when the delete succeeds; a failed
                // delete gives no feedback.
                if (deleteKMLFile(mSelectedListItemName)) {
                    fillList();
                    Toast.makeText(getApplicationContext(), getString(R.string.kml_successfully_deleted), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The "no" button does nothing except close the dialog.
        alertBox.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertBox.show();
    }

    private void displayDetailsDialog(String fileName) {
        if (isKMLFile(fileName)) {
            Intent detailActivity = new Intent(KMLFileListActivity.this, FlightDetailActivity.class);
            detailActivity.putExtra("fileName", fileName);
            startActivity(detailActivity);
        }
    }

    private void displayCFDMDialog(String fileName) {
        if (isKMLFile(fileName)) {
            Intent cfdmActivity = new Intent(KMLFileListActivity.this, CFDMActivity.class);
            cfdmActivity.putExtra("fileName", fileName);
            startActivity(cfdmActivity);
        }
    }

    private void sendResultIntent(int replyCode, String returnValue) {
        Intent resultIntent = new Intent();
        // The caller reads these two keys: the action code and the selected file name.
        resultIntent.putExtra("selected_action", replyCode);
        resultIntent.putExtra("selected_item", returnValue);
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
