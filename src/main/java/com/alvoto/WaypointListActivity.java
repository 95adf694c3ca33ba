/*
 * Shows the waypoint names passed in the launching intent's "waypoints" string-array extra and
 * reports the user's choice back to the caller through IntentHelper, paired with an action code. A
 * plain tap reports the tapped name with code 1. Long-pressing opens a menu whose actions all
 * report the name captured when that menu opened. Rename first opens WaypointRenameActivity and,
 * on success, returns both the old name and the new one. The captured name is the state shared by
 * these paths, and it is saved across recreation.
 */
package com.alvoto;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.alvoto.helpers.IntentHelper;

public class WaypointListActivity extends AlvoToBaseActivity {

	private android.widget.ListView mLvFiles;
	private java.lang.String[] mNameList;
	/**
	 * Written by a tap or by opening the context menu; read by every menu action and by the rename
	 * result. Saved under "selected_item".
	 */
	private String mSelectedListItemName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_waypoint_list);
		initToolbar();

		mLvFiles = (ListView) findViewById(R.id.list);

		fillList();
		// The name picked for a rename outlives a recreation while the rename screen is open.
		if (savedInstanceState != null)
			mSelectedListItemName = savedInstanceState.getString("selected_item");

		// Without this registration a long press opens no context menu.
		this.registerForContextMenu(mLvFiles);

		mLvFiles.setClickable(true);
		mLvFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// A tap stores the name as well, so it is kept consistent with the context-menu
				// path.
				mSelectedListItemName = (String) mLvFiles.getItemAtPosition(position);
				// Code 1 is the same code the "select" menu item sends, so a tap and that menu
				// item report the same result.
				IntentHelper.SendResultIntentOKWithSelectedItem(WaypointListActivity.this,
						1, mSelectedListItemName);
			}
		});
	}

	private void initToolbar() {
		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setIcon(R.drawable.alvoto_roadsign_foot);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("selected_item", mSelectedListItemName);
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.list) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.waypoint_contextmenu, menu);

			int listPosition = info.position;
			menu.setHeaderTitle((String) mLvFiles.getItemAtPosition(listPosition));
			// Captured here because onContextItemSelected only receives the MenuItem and reads the
			// name from this field.
			mSelectedListItemName = (String) mLvFiles.getItemAtPosition(listPosition);
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.wpt_select) {
			IntentHelper.SendResultIntentOKWithSelectedItem(this, 1,
					mSelectedListItemName);
		} else if (item.getItemId() == R.id.wpt_show) {
			IntentHelper.SendResultIntentOKWithSelectedItem(this, IntentHelper.ACTIVITY_WAYPOINT_LIST_SHOW,
					mSelectedListItemName);
		} else if (item.getItemId() == R.id.wpt_delete) {
			IntentHelper.SendResultIntentOKWithSelectedItem(this, IntentHelper.ACTIVITY_WAYPOINT_LIST_DELETE,
					mSelectedListItemName);
		} else if (item.getItemId() == R.id.wpt_rename) {
			displayWaypointRename();
		} else if (item.getItemId() == R.id.wpt_moveup) {
			moveUp();
		} else if (item.getItemId() == R.id.wpt_movedown) {
			moveDown();
		}

		// Returns true for every item, including unmatched ones, so the selection is treated as
		// handled.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case IntentHelper.ACTIVITY_WAYPOINT_RENAME_FORM: {
				// On cancel nothing is returned and this list stays open. On success the result
				// carries the rename action, the new name as "string_parameter" and the old name
				// as "selected_item".
				if (resultCode == RESULT_OK) {
					Intent resultData = new Intent();
					resultData.putExtra("selected_action", IntentHelper.ACTIVITY_WAYPOINT_LIST_RENAME);
					resultData.putExtra("string_parameter",
							data.getStringExtra("string_parameter"));
					resultData.putExtra("selected_item", mSelectedListItemName);
					setResult(RESULT_OK, resultData);
					finish();
				}
				break;
			}
		}
	}

	/**
	 * If there are no extras or no "waypoints" array, no adapter is set and the list stays empty.
	 */
	private void fillList() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mNameList = extras.getStringArray("waypoints");
			if (mNameList != null) {
				ArrayAdapter<String> mWaypointAdapter = new ArrayAdapter<String>(this, R.layout.listitem_kml,
						mNameList);
				mLvFiles.setAdapter(mWaypointAdapter);
			}
		}
	}

	private void displayWaypointRename() {
		Intent intent = new Intent(this, WaypointRenameActivity.class);
		// The outcome arrives in onActivityResult under this same request code.
		startActivityForResult(intent, IntentHelper.ACTIVITY_WAYPOINT_RENAME_FORM);
	}

	private void moveUp() {
		IntentHelper.SendResultIntentOKWithSelectedItem(this, IntentHelper.ACTIVITY_WAYPOINT_LIST_MOVEUP,
				mSelectedListItemName);
	}

	private void moveDown() {
		IntentHelper.SendResultIntentOKWithSelectedItem(this, IntentHelper.ACTIVITY_WAYPOINT_LIST_MOVEDOWN,
				mSelectedListItemName);
	}
}
