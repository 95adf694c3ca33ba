/*
 * Holds shared request codes and result-extra keys, plus helpers that close an activity with a
 * result. A caller starts an activity with one of the request codes. The started activity ends by
 * calling one of the Send methods, which put an action code, and optionally a string, into the
 * result intent before finishing.
 */
package com.alvoto.helpers;

import android.app.Activity;
import android.content.Intent;

public final class IntentHelper {
    public static final String SELECTED_ITEM_RESULT_FROM_DIALOG = "selected_item";
    public static final String STRING_PARAMETER_FOR_DIALOG = "string_parameter";

    public static final String ACTION_RESULT_FROM_DIALOG = "selected_action";

    /**
     * Request codes and per-screen action codes share the same small integers; for example, 2 is
     * both ACTIVITY_WAYPOINT_FILE_LIST and ACTIVITY_WAYPOINT_LIST_RENAME. Compare each value only
     * against codes from its own group.
     */
    public static final int ACTIVITY_WAYPOINT_FILE_LIST = 2;
    public static final int ACTIVITY_WAYPOINT_FORM = 3;
    public static final int ACTIVITY_ALTIMETER_OFFSET_FORM = 5;

    public static final int ACTIVITY_FUEL_QTY_FORM = 4;

    public static final int ACTIVITY_ALTIMETER_OFFSET_FORM_ALTITUDE = 1;
    public static final int ACTIVITY_ALTIMETER_OFFSET_FORM_QFE = 2;
    public static final int ACTIVITY_ALTIMETER_OFFSET_FORM_QNH = 3;

    public static final int ACTIVITY_WAYPOINT_RENAME_FORM = 11;

    public static final int ACTIVITY_SHOW_TIPS = 6;

    public static final int ACTIVITY_WAYPOINT_LIST = 1;

    public static final int ACTIVITY_WAYPOINT_LIST_RENAME = 2;

    public static final int ACTIVITY_WAYPOINT_LIST_SHOW = 4;

    public static final int ACTIVITY_WAYPOINT_LIST_DELETE = 3;

    public static final int ACTIVITY_WAYPOINT_LIST_MOVEUP = 5;

    public static final int ACTIVITY_WAYPOINT_LIST_MOVEDOWN = 6;

    public static final int ACTIVITY_KML_FILE_LIST = 10;

    public static final int ACTIVITY_KML_FILE_LIST_REPLAY = 1;

    public static final int ACTIVITY_MAP_CREATION_FORM = 9;

    public static final int ACTIVITY_MAP_FILE_NAME_INPUT = 8;

    public static final int ACTIVITY_AIRSPACE_FILE_LIST = 7;
    public static final int ACTIVITY_AIRSPACE_FILE_LIST_SELECT = 1;

    /**
     * setResult has to come before finish for the result to reach the caller.
     */
    public static void SendResultIntentOKWithSelectedItem(Activity activity, int action, String selectedItem) {
        Intent intent = new Intent();
        intent.putExtra(ACTION_RESULT_FROM_DIALOG, action);
        intent.putExtra(SELECTED_ITEM_RESULT_FROM_DIALOG, selectedItem);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    public static void SendResultIntentOKWithString(Activity activity, int action, String parameterString) {
        Intent intent = new Intent();
        intent.putExtra(ACTION_RESULT_FROM_DIALOG, action);
        intent.putExtra(STRING_PARAMETER_FOR_DIALOG, parameterString);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * A cancel still carries the action code, so the caller can tell which action was abandoned.
     */
    public static void SendResultIntentCanceled(Activity activity, int action) {
        Intent intent = new Intent();
        intent.putExtra(ACTION_RESULT_FROM_DIALOG, action);
        activity.setResult(Activity.RESULT_CANCELED, intent);
        activity.finish();
    }
}
