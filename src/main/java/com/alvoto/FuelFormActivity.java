/*
 * Form for entering the quantity of fuel in the tank, with the unit label taken from the
 * "FuelUnit" extra. OK validates the text; on success it sets RESULT_OK with the quantity as a
 * float under REFUEL_RESULT_FROM_DIALOG and finishes. Invalid text shows a toast and keeps the
 * form open. Cancel finishes without setting any result.
 */
package com.alvoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class FuelFormActivity extends Activity {
	public static final String REFUEL_RESULT_FROM_DIALOG = "qtyInTank";

	private EditText etQty;
	private Button	btOk, btCancel;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fuel_gauge);

		btOk      = findViewById(R.id.ok);
		btOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (ValidateInput()) {
					finish();
				} else {
					Toast.makeText(getBaseContext(), getString(R.string.fuel_invalid_qty), Toast.LENGTH_LONG).show();
				}
			}
		});

		btCancel = findViewById(R.id.cancel);
		btCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelDialog();
			}
		});

		etQty = findViewById(R.id.QtyInTank);
		String unit  = "";
		Bundle   bundle = getIntent().getExtras();
		// Without extras the unit label stays an empty string.
		if (bundle != null) {
			unit = bundle.getString("FuelUnit");
		}
		TextView tvUnit = findViewById(R.id.tvUnit);
		tvUnit.setText(unit);
	}

	private boolean ValidateInput() {
		float      qtyInTank;
		String valStr = etQty.getText().toString();
		if (valStr.length() == 0) {
			return false;
		}

		try {
			// Any text that Float parses is accepted, so "12.5" yields 12.5f; empty text was
			// already rejected above.
			qtyInTank = Float.valueOf(valStr);
		} catch (NumberFormatException e) {
			return false;
		}

		// The result intent only carries the quantity back to the caller through setResult; it is
		// never started itself.
		Intent it = new Intent(this, FuelFormActivity.class);
		it.putExtra(REFUEL_RESULT_FROM_DIALOG, qtyInTank);
		setResult(Activity.RESULT_OK, it);
		return true;
	}

	private void cancelDialog() {
		finish();
	}
}
