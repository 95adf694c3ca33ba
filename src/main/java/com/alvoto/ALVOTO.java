/*
 * Sets up the app process: on creation it configures ACRA crash reporting, then decides the lite
 * flag from the package name before handing on to the superclass. Crash reports use a dialog with
 * a comment prompt, a fixed set of report fields and the last 200 logcat lines, and are mailed to
 * an address held in a string resource. The static helpers need no instance: the installed version
 * name, the SDK level as text, an SDK-level check, and whether the device locale's country is FR.
 */
package com.alvoto;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ACRAConfigurationException;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;

public class ALVOTO extends Application {

	@SuppressWarnings("unused")
	private static final String TAG = ALVOTO.class.getSimpleName();

	/**
	 * Static and true until onCreate recomputes it, so any read made before that sees true;
	 * isLiteVersion returns it.
	 */
	private static boolean mIsLiteVersion = true;

	@Override
	public void onCreate() {
		ACRAConfiguration config = ACRA.getNewDefaultConfig(this);
		// Only the setters that can throw ACRAConfigurationException are inside the try; if one
		// fails the stack trace is printed and ACRA is still initialized with the settings applied
		// so far.
		try {
			config.setMailTo(getString(R.string.crash_dialog_mail));
			config.setResDialogText(R.string.crash_dialog_text);
			config.setResDialogTitle(R.string.crash_dialog_title);
			config.setResDialogCommentPrompt(R.string.crash_dialog_comment_prompt);
			config.setResDialogNegativeButtonText(R.string.cancel);
			config.setResDialogPositiveButtonText(R.string.ok);
			config.setMode(ReportingInteractionMode.DIALOG);
		} catch (ACRAConfigurationException e) {
			e.printStackTrace();
		}
		ReportField[] fields = {ReportField.USER_COMMENT, ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION, ReportField.BRAND, ReportField.PHONE_MODEL, ReportField.STACK_TRACE, ReportField.LOGCAT};
		config.setCustomReportContent(fields);
		config.setSharedPreferenceName(getPackageName());
		// Logcat options: "-t 200" takes the last 200 lines and "-v time" adds timestamps.
		config.setLogcatArguments(new String[] { "-t", "200", "-v", "time"  });
		ACRA.init(this, config);

		// Case-insensitive substring test: a package name ending in ".debug" or containing "Lite"
		// gives true, any other name gives false.
		mIsLiteVersion = (getPackageName().toLowerCase().contains("debug")) || (getPackageName().toLowerCase().contains("lite"));

		super.onCreate();
	}

	public boolean isLiteVersion() {
		return mIsLiteVersion;
	}

	public static String getVersion(Context context)
	{
		String version = "";
		try {
			// versionName of this app's own package; on NameNotFoundException the empty string is
			// returned.
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e) {}
		return version;
	}

	public static String getSDKVersion()
	{
		int iSDK = android.os.Build.VERSION.SDK_INT;
		// A reported level of 0 is returned as "7"; any other level is returned as is.
		if (iSDK == 0)
			iSDK = 7;

		return String.valueOf(iSDK);
	}

	public static boolean isBarometricAPIExists()
	{
		// Checks only the API level (9 and up), not whether a pressure sensor is present.
		return (android.os.Build.VERSION.SDK_INT >= 9);
	}

	public static boolean isFrench(Context context)
	{
		String country = "";
		// API 24 and later read the first entry of the locale list; older versions read the single
		// locale field.
		if(android.os.Build.VERSION.SDK_INT >= 24){
			country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
		} else{
			country = context.getResources().getConfiguration().locale.getCountry();
		}

		// Only the country is compared, so a French-language locale in Canada ("CA") returns
		// false.
		return (country.equalsIgnoreCase("fr"));
	}

}
