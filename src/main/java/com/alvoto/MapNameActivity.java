/*
 * Asks for a map name and returns it to the caller. The text field is prefilled from the
 * "string_parameter" extra when extras exist. OK sends the non-empty name back as an OK result
 * through IntentHelper under ACTIVITY_MAP_FILE_NAME_INPUT, or shows an error toast; Cancel sends a
 * canceled result under the same constant.
 */
package com.alvoto;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alvoto.helpers.IntentHelper;

public class MapNameActivity extends Activity {

    private Button btOk;
    private Button btCancel;
    private EditText etName;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map_name);

        btOk = findViewById(R.id.ok);
        btOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // etName is assigned later in onCreate, but a click can only arrive after onCreate
                // returns, so the field is set by then.
                String name = etName.getText().toString();
                if (validateInput(name))
                    returnSelectedFile(name);
                else
                    Toast.makeText(getBaseContext(), getString(R.string.map_name_error), Toast.LENGTH_LONG).show();
            }
        });
        btCancel = findViewById(R.id.cancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancelDialog();
            }
        });

        this.etName = findViewById(R.id.name);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.etName.setText(extras.getString("string_parameter"));
            // Puts the cursor after the prefilled text, so typing appends to it instead of
            // replacing it.
            this.etName.setSelection(this.etName.getText().length());
        }
    }

    private boolean validateInput(String name)
    {
        // True for any non-empty text, including a name made only of spaces.
        return !(name.length() == 0 || name.length() == 0);
    }

    private void returnSelectedFile(String filename)
    {
        IntentHelper.SendResultIntentOKWithString(this, IntentHelper.ACTIVITY_MAP_FILE_NAME_INPUT, filename);
    }

    private void cancelDialog()
    {
        IntentHelper.SendResultIntentCanceled(this, IntentHelper.ACTIVITY_MAP_FILE_NAME_INPUT);
    }

}
