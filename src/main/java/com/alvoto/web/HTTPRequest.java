package com.alvoto.web;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue for the whole app, made on first use from the application context.
 */
public class HTTPRequest {
    private static HTTPRequest mInstance;
    private RequestQueue mRequestQueue;

    private HTTPRequest(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized HTTPRequest getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new HTTPRequest(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
