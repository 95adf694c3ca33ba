/*
 * Sends one flight-position snapshot to a fixed HTTPS endpoint as a form-encoded POST, off the UI
 * thread. Calling execute with a LocationToPost makes doInBackground hand the first argument to
 * postData. postData copies every getter of that object into a named form field, posts it with a
 * client created just for that call, and keeps the response body (or the exception message) in
 * mServerResponse. The client's connections are shut down after each attempt, whether it succeeds
 * or fails.
 */
package com.alvoto.web;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * Takes LocationToPost arguments; no progress values are published and the task result is always
 * null.
 */
public class AsyncHTTPPost extends AsyncTask<LocationToPost, Boolean, Void> {
	private static final String URL_LOCATION = "https://www.flighttracker.example/setmylocation.aspx";
	private Context mCtx;
	/**
	 * After postData this holds either the body text returned by the server or the message of the
	 * exception that stopped the post, with no flag saying which; the message may itself be null.
	 */
	private String mServerResponse;
	
	public AsyncHTTPPost(Context ctx) {
		mCtx = ctx;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected Void doInBackground(LocationToPost... params) {
		// Only the first argument is posted and any further ones are ignored; executing with no
		// arguments throws ArrayIndexOutOfBoundsException on the worker thread.
		postData(params[0]);
		return null;
	}
	
    /**
     * Public and blocking, so a direct call runs the whole network round trip on the caller's
     * thread rather than through the task.
     */
    public void postData(LocationToPost location) {
        HttpParams httpParameters = new BasicHttpParams();
        
        HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
        // A new client is built on every call, so no connection or cookie state carries over
        // between posts.
        HttpClient httpclient = new DefaultHttpClient(httpParameters);
        HttpPost httppost = new HttpPost(URL_LOCATION);
        
        try {
            // Add your data. 
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            // The list grows past its initial capacity of 2 as fields are added; the order of the
            // add calls is the order of the pairs in the request body.
            nameValuePairs.add(new BasicNameValuePair("ppgid", location.getPPGID()));
            nameValuePairs.add(new BasicNameValuePair("pilotid", location.getPilotID()));
            
            // Altitude
            nameValuePairs.add(new BasicNameValuePair("altitude", String.valueOf(location.getAltitude())));
            nameValuePairs.add(new BasicNameValuePair("altitude_max", String.valueOf(location.getAltitudeMax())));
            nameValuePairs.add(new BasicNameValuePair("altitude_unit", location.getAltitudeUnit()));

            // Location, status
            nameValuePairs.add(new BasicNameValuePair("latitude", String.valueOf(location.getLatitude())));
            nameValuePairs.add(new BasicNameValuePair("longitude", String.valueOf(location.getLongitude())));
            // Status is already reduced to the int 0 or 1 by LocationToPost.setStatus, so this
            // sends "0" or "1".
            nameValuePairs.add(new BasicNameValuePair("status", String.valueOf(location.getStatus())));
            
            // Duration, Distance
            nameValuePairs.add(new BasicNameValuePair("duration", String.valueOf(location.getDuration())));
            nameValuePairs.add(new BasicNameValuePair("distance", String.valueOf(location.getDistance())));
            // Unlike the other unit fields, this goes through String.valueOf(Object), so a null
            // unit is sent as the text "null" rather than as a null value.
            nameValuePairs.add(new BasicNameValuePair("distance_unit", String.valueOf(location.getDistanceUnit())));
            
            // Lite flag, app version
            nameValuePairs.add(new BasicNameValuePair("islite", String.valueOf(location.getIsLite())));
            nameValuePairs.add(new BasicNameValuePair("version", location.getVersion()));
            
            // Speed GPS
            nameValuePairs.add(new BasicNameValuePair("speed", String.valueOf(location.getSpeed())));
            nameValuePairs.add(new BasicNameValuePair("speed_max", String.valueOf(location.getSpeedMax())));
            nameValuePairs.add(new BasicNameValuePair("speed_unit", location.getSpeedUnit()));
            
            // Vario
            nameValuePairs.add(new BasicNameValuePair("vario", String.valueOf(location.getVario())));
            nameValuePairs.add(new BasicNameValuePair("vario_max", String.valueOf(location.getVarioMax())));
            nameValuePairs.add(new BasicNameValuePair("vario_unit", location.getVarioUnit()));
            
            // Wind speed
            nameValuePairs.add(new BasicNameValuePair("wind_speed", String.valueOf(location.getWindSpeed())));
            
            // Takeoff & Landing dates
            nameValuePairs.add(new BasicNameValuePair("landing_date", String.valueOf(location.getLandingDate())));
            nameValuePairs.add(new BasicNameValuePair("takeoff_date", String.valueOf(location.getTakeoffDate())));
            
            // Demo
            nameValuePairs.add(new BasicNameValuePair("isdemo", String.valueOf(location.getIsDemo())));
            
            // OS
            nameValuePairs.add(new BasicNameValuePair("os", String.valueOf(location.getOS())));
            
            
            // Pairs are percent-encoded and joined as name=value with '&'; numbers use their Java
            // string form and booleans become "true" or "false", e.g. islite=false.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            // Reads the whole response entity into one string, whatever the HTTP status code is.
            mServerResponse = EntityUtils.toString(entity);
            
        } catch (ClientProtocolException e) {
            // ClientProtocolException is a subclass of IOException, so it must be caught first;
            // every branch does the same thing.
            mServerResponse = e.getMessage();
        } catch (IOException e) {
        	mServerResponse = e.getMessage();
        } catch (Exception e) {
        	// Also catches runtime failures, such as a NullPointerException from a null location
        	// at the first getter call, so the task never fails through an exception.
        	mServerResponse = e.getMessage();
        } finally {
            // Runs on success and on every caught failure, releasing the connections of this
            // call's one-off client.
            httpclient.getConnectionManager().shutdown();
        }
    }
	
	@Override
	protected void onPostExecute(Void result) {

	}
}
