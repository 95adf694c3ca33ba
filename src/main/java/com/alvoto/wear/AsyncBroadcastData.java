/*
 * Sends a Wearable DataMap to broadcast receivers from a background thread via AsyncTask. The map
 * is converted to a Bundle and attached to an Intent with a fixed action.
 */
package com.alvoto.wear;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.android.gms.wearable.DataMap;

public class AsyncBroadcastData extends AsyncTask<Void, Void, Void>  {
    private static final String ALVOTO_INTENT_ACTION = "com.alvoto.wear";
    private static final String ALVOTO_INTENT_BUNDLE = "alvoto_bundle";

    private DataMap mWearDataMap;
    private Context mCtx;

    public AsyncBroadcastData(Context context, DataMap wearData){
        mWearDataMap = wearData;
        mCtx = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A null map sends nothing. The task result is always null.
        if (mWearDataMap != null){
            Intent intent = new Intent();
            intent.setAction(ALVOTO_INTENT_ACTION);
            // The data travels as a Bundle under "alvoto_bundle" on action "com.alvoto.wear".
            intent.putExtra(ALVOTO_INTENT_BUNDLE, mWearDataMap.toBundle());
            mCtx.sendBroadcast(intent);
        }

        return (null);
    }
}
