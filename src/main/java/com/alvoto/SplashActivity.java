/*
 * Splash screen without a title bar that keeps the display on while it is shown. One button opens
 * the store page of the full package through a market: URI; the other just finishes the activity.
 */
package com.alvoto;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class SplashActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set; here that is done before
        // super.onCreate as well.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        Button btFull = findViewById(R.id.btnUpgrade);
        btFull.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                goFull();
            }
        });

        Button btClose = findViewById(R.id.btnCloseSplash);
        btClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void goFull() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Store details URI for package com.alvoto.full; it needs an installed app that handles
        // market: links.
        intent.setData(Uri.parse("market://details?id=com.alvoto.full"));
        try {
            // If no activity handles the URI or the start throws, the exception is dropped and the
            // splash stays open.
            this.startActivity(intent);
        } catch (Exception ex) {
        }
    }

}
