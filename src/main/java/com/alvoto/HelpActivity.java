/*
 * Shows a full-screen bundled HTML help page in the device language, with no title bar and the
 * screen kept on. The close button finishes the activity.
 */
package com.alvoto;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

public class HelpActivity extends Activity {

	private static final String HELP_FILE = "_help.html";
	private static final String FILE_URL_PREFIX = "file:///android_asset/";

	public void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		Button closeButton = findViewById(R.id.btnClose);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		WebView helpWebView = findViewById(R.id.webview);
		String url = FILE_URL_PREFIX + getLanguagePrefix() + HELP_FILE;
		helpWebView.loadUrl(url);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private String getLanguage() {
		return getResources().getConfiguration().locale.getLanguage();
	}

	private String getLanguagePrefix() {
		// Only the first two letters of the language code are compared, in lower case.
		String lang = getLanguage().substring(0, 2).toLowerCase();
		if (lang.equals("fr")) {
			return "fr";
		} else if (lang.equals("it")) {
			return "it";
		}
		return "en";
	}

}
