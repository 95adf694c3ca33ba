/*
 * Asks for a new waypoint name. OK accepts only non-empty text; it puts the text in the result as
 * "string_parameter" with RESULT_OK and closes. Empty text shows an error toast and keeps the form
 * open. Cancel closes without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.alvoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class WaypointRenameActivity extends Activity {

	private EditText etName;
	private Button btOk;
	private Button btCancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_waypoint_rename);
		btOk = (Button) findViewById(R.id.ok);
		btOk.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (validateInput()) {
					finish();
				} else {
					Toast toast = Toast.makeText(getBaseContext(), getString(R.string.wpt_rename_error),
							Toast.LENGTH_LONG);
					toast.show();
				}
			}
		});
		btCancel = (Button) findViewById(R.id.cancel);
		btCancel.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDialog();
			}
		});

		etName = (EditText) findViewById(R.id.name);
	}

	/**
	 * Besides checking the text, this sets the activity result, so finish() after a true return
	 * delivers the name.
	 */
	private boolean validateInput() {
		String s;
		boolean returnValue = true;

		s = etName.getText().toString();
		if ((s.length() == 0) || (s.length() == 0)) {
			returnValue = false;
		} else {
			// This intent only carries the extra back to the caller; its target class is never
			// started.
			Intent intent = new Intent(this, WaypointRenameActivity.class);
			intent.putExtra("string_parameter", s);
			setResult(RESULT_OK, intent);
		}

		return returnValue;
	}

	private void cancelDialog() {
		finish();
	}
}
