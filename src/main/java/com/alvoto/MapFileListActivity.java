/*
 * Lists the .zip map archives found in storage, sorted by name, and lets the user delete one from
 * a long-press context menu or create a new one. Creation runs options menu, then MapNameActivity
 * for a name, then on RESULT_OK MapCreateActivity with that name as fileName; the list is
 * refreshed when MapCreateActivity returns. The context menu stores the chosen name in
 * selectedListItemName, which the delete dialog's Yes button reads later.
 */
package com.alvoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.alvoto.helpers.IntentHelper;
import com.ns31.commons.helpers.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapFileListActivity extends AlvoToBaseActivity
{
    /**
     * Replaced by fillList on each refresh; context menu positions index it, and it is the list
     * the adapter shows.
     */
    private List<String> mapFiles = new ArrayList<String>();
    private ListView mLvFiles;
    private String selectedListItemName;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Create activity
        super.onCreate(savedInstanceState);
        // Inflate view
        setContentView(R.layout.activity_map_list);

        initToolbar();

        // Find the ListView resource.
        mLvFiles = (ListView) findViewById(R.id.list);
        mLvFiles.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Fill Files list
        fillList();

        // Long-pressing a row opens the map file context menu built in onCreateContextMenu.
        registerForContextMenu(mLvFiles) ;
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.map_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        if (item.getItemId() == R.id.map_action_create)
        {
            displayMapNameInputDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        if (v.getId() == R.id.list)
        {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.map_file_contextmenu, menu);
            // The header shows the name of the long-pressed row.
            menu.setHeaderTitle(mapFiles.get(info.position));
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Stored in a field because the delete dialog's button callback runs after this method has
        // returned.
        selectedListItemName = mapFiles.get(info.position);
        if (item.getItemId() == R.id.map_delete)
        {
            displayDeleteFileDialog();
            return true;
        }
        // Every item counts as handled.
        return true;
    }

    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // The name input result opens the creation screen; returning from creation refreshes the
        // list.
        switch (reqCode)
        {
            // Map name input
            case IntentHelper.ACTIVITY_MAP_FILE_NAME_INPUT:
                if (resultCode == Activity.RESULT_OK)
                    displayCreateMapDialog(data.getStringExtra("string_parameter"));
                break;
            // Map creation
            case IntentHelper.ACTIVITY_MAP_CREATION_FORM:
                // Refreshes whatever the result code, so an archive written before the user left
                // appears.
                fillList();
        }
    }

    /**
     * Clears the old list, builds a new list of .zip names, sorts it and sets a new adapter on the
     * ListView.
     */
    private void fillList()
    {
        // Clear previous list
        mapFiles.clear();
        // Get files
        StorageHelper.getAlvoToMapsFolder();
        mapFiles = StorageHelper.getFileListInFolder(getApplicationContext(), "osmdroid", new String[] {".zip"});
        // Order list
        Collections.sort(mapFiles);
        // Fill list view
        ArrayAdapter<String> listAdapter = new ArrayAdapter<>(this, R.layout.listitem_map, mapFiles);
        mLvFiles.setAdapter(listAdapter);
    }

    private boolean deleteMapFile(String mapFileName) {
        File lFile = new File(StorageHelper.getAlvoToMapsFolder(), mapFileName);
        // File.delete returns false when nothing was removed; the caller then neither refreshes
        // nor shows a toast.
        return lFile.delete();
    }

    private void displayDeleteFileDialog()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle("");

        // set dialog message
        alertDialogBuilder.setMessage(R.string.kml_confirm_delete);

        alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The list is refreshed and success confirmed only when the file was actually
                // deleted.
                if ( deleteMapFile(selectedListItemName))
                {
                    fillList();
                    Toast.makeText(getApplicationContext(), getString(R.string.kml_successfully_deleted), Toast.LENGTH_SHORT).show();
                }
            }
        });

        alertDialogBuilder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog ad = alertDialogBuilder.create();
        ad.show();
    }

    private void displayMapNameInputDialog()
    {
        Intent intent = new Intent(this, MapNameActivity.class);
        startActivityForResult(intent, IntentHelper.ACTIVITY_MAP_FILE_NAME_INPUT);
    }

    private void displayCreateMapDialog(String mapFileName)
    {
        Intent intent = new Intent(this, MapCreateActivity.class);
        intent.putExtra("fileName", mapFileName);
        startActivityForResult(intent, IntentHelper.ACTIVITY_MAP_CREATION_FORM);
    }
}
