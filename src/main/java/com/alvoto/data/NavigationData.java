package com.alvoto.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.location.Location;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.ns31.commons.helpers.GeoHelper;
import com.ns31.commons.helpers.GeoHelper.GPSFormat;
import com.alvoto.R;
import com.alvoto.helpers.ConversionHelper;
import com.alvoto.helpers.TimespanHelper;
import com.alvoto.interfaces.IInstrumentListener;
import com.alvoto.navigation.KMLWaypoint;
import com.alvoto.navigation.Waypoint;
import com.alvoto.units.DistanceUnit;
import com.alvoto.view.InstrumentView;
import com.alvoto.view.WaypointView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class NavigationData implements IInstrumentListener<InstrumentView> {
	
	/*
	 * ==============================================
	 * FIELDS
	 * ==============================================
	 */	
	/*Context*/
	private Context mCtx;
	
	/*View*/
	private WaypointView mIvWaypoint;
	
	/*Data*/
	private SpeedData mSpeedData;	// SpeedData object to calculate Time To (ETT)

	private long mTimeToMs;			// Estimated Time (ETT) in milliseconds
	private double mBearingTo;		// Bearing to current waypoint in degrees
	private float mDistanceM;		// Distance in meters (m)
	
	/**
	 * Radius in meters, compared against Location.distanceTo, which also returns meters.
	 */
	public final int WAYPOINT_DISTANCE_THRESHOLD = 250;
	private Waypoint mWaypointInRange;	// If in range of any waypoint
	
	/*Location objects*/
	private Waypoint mCurrentWaypoint;
	private Location mCurrentLocation;
	
	/*Frequently checked application options*/
	private GPSFormat mFormat = GPSFormat.DECIMAL;
	private long mCounter = 1;			//Used for the names of the waypoints
	private DistanceUnit mUnit = DistanceUnit.KM;
	private List<Waypoint> mWaypointList;
	
	/*Preference Management*/
	private SharedPreferences preferences;
	/**
	 * Kept in a field because SharedPreferences holds registered listeners only weakly, and an
	 * anonymous listener with no other reference could be collected and stop receiving changes.
	 */
	private OnSharedPreferenceChangeListener prefListener;
	
	/*Listeners*/
	public interface NavigationListener {
		void CloseToWaypoint(Waypoint waypoint);
		void LastWaypointReached();
	}
	private final Collection<NavigationListener> mNavListeners = new ArrayList<NavigationListener>();
	
	/*
	 * ==============================================
	 * CONSTRUCTORS
	 * ==============================================
	 */
	public NavigationData(Context ctx, WaypointView view, SpeedData speedData){
		//Copies.
		mCtx = ctx;
		mSpeedData = speedData;
		//New objects.
		mWaypointList = new ArrayList<Waypoint>();
		//References
		mIvWaypoint = view;
		mIvWaypoint.addInstrumentListener(this);
		//Preference Management and Initial Update
		ReadPreferences();
		// Runs after ReadPreferences so the unit label reflects the saved distance unit.
		mIvWaypoint.setUnit(mCtx.getString(mUnit.getSymbolId()));
		UpdateInstrumentDisplay();
	}
	
	/*
	 * ==============================================
	 * GETTERS & SETTERS
	 * ==============================================
	 */
	public GPSFormat getGPSFormat() {
		return mFormat;
	}
	public List<Waypoint> getWaypointList(){
		return mWaypointList;
	}
	/**
	 * Get the next available ID.
	 * Not actually an unique ID.
	 * Can only change by adding waypoints and reseting to 1 by clearing.
	 * @return Get the next available number for 'ID'.
	 */
	public long getNextId(){
		return mCounter;
	}
	public long getTimeTo(){
		return mTimeToMs;
	}
	public double getBearingTo(){
		return mBearingTo;
	}
	public Location getCurrentLocation() {
		return mCurrentLocation;
	}

	public Waypoint getCurrentWaypoint() {
		return mCurrentWaypoint;
	}
	public void setCurrentWaypoint(String wptName){
		//Get current and clear
		if(mCurrentWaypoint != null){
			mCurrentWaypoint.setIsCurrent(false);
		}
		//Get new and set
		Waypoint w = getWaypoint(wptName);
		if(w != null){
			mCurrentWaypoint = w;
			w.setIsCurrent(true);
			UpdateInstrumentDisplay();
		}
	}
	public double getDistanceKM(){
		return mDistanceM/ConversionHelper.factorToKM;
	}
	public double getDistanceMI(){
		// There are 1609.344 meters per statute mile, so 3218.688 m gives 2.0.
		return mDistanceM/ConversionHelper.factorToMile;
	}
	public double getDistanceTo(){
		return mUnit == DistanceUnit.KM ? getDistanceKM() : getDistanceMI();
	}
	
	//Listeners
	public void addNavigationListener(NavigationListener listener){
		mNavListeners.add(listener);
	}
	public void removeNavigationListener(NavigationListener listener){
		mNavListeners.remove(listener);
	}
	
	/*
	 * ==============================================
	 * PUBLIC METHODS
	 * ==============================================
	 */
	/**
	 * Updates the current location, the time, distance and bearing calculations
	 * and checks the proximity to the waypoints.
	 * 
	 * @param location	A position to the map
	 */
	public void UpdateLocation(Location location)
	{
		// A copy, so later changes to the caller's Location object do not alter the stored
		// position.
		mCurrentLocation = new Location(location);		
		//All updates
		UpdateInstrumentDisplay();
		// Runs after the display update. If it advances the waypoint, setCurrentWaypoint refreshes
		// the display again for the new target.
		ProximityCheck();
	}
	public String getCurrentWaypointName(){
		// Names are cut to at most 10 characters for the title, so "WAYPOINT_ALPHA" shows as
		// "WAYPOINT_A".
		return (mCurrentWaypoint != null) ? 
				mCurrentWaypoint.getName().substring(0, Math.min(10, mCurrentWaypoint.getName().length())) :
				mCtx.getString(R.string.hud_waypoint);
	}
	

	/*
	 * ==============================================
	 * PRIVATE METHODS
	 * ==============================================
	 */
	/**
	 * Refreshes the title and values shown on the waypoint instrument.
	 */
	private void UpdateInstrumentDisplay(){
		//Title
		mIvWaypoint.setTitle(getCurrentWaypointName());
		if((mCurrentWaypoint != null) && (mCurrentLocation != null)){
			//Waypoint Location Object
			Location location = mCurrentWaypoint.getLocation();
			//Distance
			mDistanceM = mCurrentLocation.distanceTo(location);
			mIvWaypoint.setValue(String.format("%.1f", getDistanceTo()));
			//Time to waypoint
			mTimeToMs =  mSpeedData.ETTToLocationInMS(mCurrentLocation, location);		
			String timeTo = TimespanHelper.ToStringTimespan(mTimeToMs);
			mIvWaypoint.setValue3(timeTo);
			//Bearing/Angle
			mBearingTo = mCurrentLocation.bearingTo(location);
			// bearingTo returns -180 to 180 degrees. Adding 360 to negative values gives 0 to 360,
			// so -90 becomes 270.
			if(mBearingTo < 0){//Guarantee that we have a decimal degree
				mBearingTo = 360 + mBearingTo;
			}
			mIvWaypoint.setValue2(String.format("%.0f", mBearingTo) + (char) 0x00B0);	
		}else{
			//We don't have real data yet
			mIvWaypoint.setValue("--.-");
			mIvWaypoint.setValue2("---" + (char) 0x00B0);
			mIvWaypoint.setValue3("--:--");
		}
	}
	
	/**
	 * Preference Management
	 */
	private void ReadPreferences(){
		//Get preference file
        preferences = PreferenceManager.getDefaultSharedPreferences(mCtx);
		//Read preferences
		ReadDistanceUnitFromPrefs();
		ReadGPSFormatFromPrefs();
		//Listener
		prefListener = new OnSharedPreferenceChangeListener(){
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				//Read preferences
				if (key.equals("unit_distance")) {
					ReadDistanceUnitFromPrefs();
					//Update display
					mIvWaypoint.setUnit(mCtx.getString(mUnit.getSymbolId()));
				}
				else if (key.equals("format_gps")) {
					ReadGPSFormatFromPrefs();
				}
			}
		};	
		//Register
        preferences.registerOnSharedPreferenceChangeListener(prefListener);
	}
	
	private void ReadDistanceUnitFromPrefs(){
		// The preference is stored as a string and parsed. A non-numeric value makes parseInt
		// throw NumberFormatException, and a missing key falls back to "0".
		mUnit = DistanceUnit.forInt(Integer.parseInt(preferences.getString("unit_distance", "0")));
	}
	
	private void ReadGPSFormatFromPrefs(){
		mFormat = GPSFormat.forInt(Integer.parseInt(preferences.getString("format_gps", "0")));
	}
	
	/*
	 * ==============================================
	 * PUBLIC WAYPOINT MANIPULATION
	 * ==============================================
	 */
	public void AddWaypoint(Waypoint waypoint) {
		mWaypointList.add(waypoint);
		// The counter counts additions, not list size. Deleting a waypoint never lowers it.
		mCounter++; //Increment the counter for the next waypoint
	}

	public void ClearWaypoints() {
		mWaypointList.clear();
		mCurrentWaypoint = null;
		mCounter = 1;
		UpdateInstrumentDisplay();
	}
	/**
	 * Renames a Marker waypoint.
	 * @param oldName Name to be removed.
	 * @param newName Name to be added.
	 */
	public void RenameWaypoint(String oldName, String newName) {
		if (oldName == null || newName == null)
			return;
		//Get waypoint
		Waypoint waypoint = getWaypoint(oldName);
		//Rename
		if(waypoint != null){
			waypoint.setName(newName);
			UpdateInstrumentDisplay();
		}
	}
	/**
	 * Deletes a waypoint from the list.
	 * @param wptName Name of the waypoint to be deleted.
	 */
	public void DeleteWaypoint(String wptName) {
		//Find waypoint and check if current
		Waypoint waypoint = getWaypoint(wptName);
		boolean isCurrent = false;
		// If no waypoint has that name, waypoint is null, and remove leaves the list unchanged.
		if((mCurrentWaypoint != null) && mCurrentWaypoint.equals(waypoint)){
			isCurrent = true;
		}		
		//Delete waypoint
		mWaypointList.remove(waypoint);	
		//Update and set new current
		if(mWaypointList.isEmpty()){
			//If none...
			ClearWaypoints();
			UpdateInstrumentDisplay();
		}else if(isCurrent){
			//if 'was' current...
			setCurrentWaypoint(mWaypointList.get(0).getName());
		}
	}
	public void moveUpWaypoint(String wptName){
		//Get the item and position
		Waypoint wpt = getWaypoint(wptName);
		int index = mWaypointList.indexOf(wpt);
		//Cancel condition
		if(index < 0){return;}
		if(mWaypointList.size() == 1){return;}
		if(index == 0){return;}
		//Swap
		Collections.swap(mWaypointList, index, index - 1);
	}
	public void moveDownWaypoint(String wptName){
		//Get the item and position
		Waypoint wpt = getWaypoint(wptName);
		int index = mWaypointList.indexOf(wpt);
		//Cancel condition
		if(index < 0){return;}
		if(mWaypointList.size() == 1){return;}
		if(index == mWaypointList.size() - 1){return;}
		//Swap
		Collections.swap(mWaypointList, index, index + 1);
	}
	/**
	 * Imports a list of waypoints from a KML file.
	 * @param listKML List of waypoints imported from the KML file.
	 */
	public void ImportWaypointList(List<KMLWaypoint> listKML) {
		// A null list leaves existing waypoints untouched. Otherwise all existing waypoints are
		// replaced, and KML entries without a name get generated WPT names.
		if(listKML != null)
		{
			//Deletes the previous waypoints
			ClearWaypoints();
			//Create new ones
			for (KMLWaypoint kmlw : listKML)
			{
				CreateWaypoint(kmlw);
			}			
			Toast.makeText(mCtx, mCtx.getString(R.string.wpt_file_imported), Toast.LENGTH_LONG).show();
		}
	}
	public Waypoint CreateWaypoint(KMLWaypoint kmlw){
		//Get LatLng
    	LatLng posUnique = GeoHelper.LatLngFromDouble(kmlw.getLatitude(), kmlw.getLongitude());
		//Create
		return CreateWaypoint(kmlw.getName(), posUnique);
	}
	public Waypoint CreateWaypoint(String name, Double lat, Double lng){
		//Get LatLng
    	LatLng posUnique = GeoHelper.LatLngFromDouble(lat, lng);
		//Create
		return CreateWaypoint(name, posUnique);
	}
	public Waypoint CreateWaypoint(String name, LatLng pos){
		//Create
		Waypoint waypoint = new Waypoint();
    	waypoint.setLatLng(pos);
    	//Name
    	if(name != null){
        	waypoint.setName(name);
        }else{
        	// Padded to two digits: a counter of 3 gives "WPT03", and 100 gives "WPT100". Since
        	// ClearWaypoints resets the counter to 1, generated names restart at WPT01.
        	waypoint.setName("WPT" + String.format("%02d", this.getNextId()));
        }
		//Add them to list
		this.AddWaypoint(waypoint);
		//Return
		return waypoint;
	}
	
	public String[] getWaypointNameList(){
		//Get Array
		String[] names = null;
		// With no waypoints this returns null, not an empty array.
		if(mWaypointList.size() > 0)
		{
			names = new String[mWaypointList.size()];
			int i=0;
			for (Waypoint waypoint : mWaypointList)
			{
				names[i] = waypoint.getName();
				i++;
			}
		}			
		//Return
		return names;
	}
	public Waypoint getWaypoint(String name){
		//Enumerate
		for(Waypoint wpt : mWaypointList){
			// name must not be null. When several waypoints share a name, the first in list order
			// is returned.
			if(name.equals(wpt.getName())){
				return wpt;
			}
 		}
		//Not found
		return null;
	}
	private Waypoint getNextWaypoint(Waypoint current){
		//Find position
		int index = mWaypointList.indexOf(current);
		//Get next
		if(index > -1){
			//Try to get the next. If not possible, will catch exception and return null.
			try
			{
				// When current is the last waypoint, get throws and the method returns null.
				return mWaypointList.get(index + 1);
			}
			catch(IndexOutOfBoundsException e){}
		}
		//Not found
		return null;
	}
	private Waypoint getPreviousWaypoint(Waypoint current){
		//Find position
		int index = mWaypointList.indexOf(current);
		//Get previous
		if(index > -1){
			//Try to get previous. If not possible, will catch exception and return null.
			try
			{
				// When current is at index 0, get(-1) throws and the method returns null.
				return mWaypointList.get(index - 1);
			}
			catch(IndexOutOfBoundsException e){}
		}
		//Not found
		return null;
	}
	/**
	 * Called after the data is updated with new locations.
	 */
	private void ProximityCheck(){
		//Foreach check range
		for(Waypoint wpt : mWaypointList){
			//Check if range
			if(wpt.getLocation().distanceTo(mCurrentLocation) < WAYPOINT_DISTANCE_THRESHOLD){
				//Check if first time in range of this waypoint, and fire action
				if(mWaypointInRange != wpt){
					// An action fires only when the waypoint in range changes. mWaypointInRange is
					// never cleared on leaving range, so re-entering the same waypoint fires
					// nothing until another waypoint has been reached.
					mWaypointInRange = wpt;
					Waypoint nextWpt = getNextWaypoint(wpt);
					if(nextWpt != null){
						// The current waypoint is moved before listeners run, so CloseToWaypoint
						// callbacks already see the next waypoint as current.
						setCurrentWaypoint(nextWpt.getName());
						fireCloseToWaypoint(wpt);
					}else{
						// A waypoint with no successor is the last in the list, so reaching it
						// ends the route instead of advancing.
						fireLastWaypointReached();
					}
				}
				// Only the first waypoint in list order that lies within
				// WAYPOINT_DISTANCE_THRESHOLD meters is handled, and later waypoints are not
				// checked on this update.
				return;
			}
		}
	}
	
	/** Fire action methods **/
	protected void fireCloseToWaypoint(Waypoint wpt){
		for (NavigationListener listener : mNavListeners) {
			listener.CloseToWaypoint(wpt);
        }
	}
	protected void fireLastWaypointReached(){
		for (NavigationListener listener : mNavListeners) {
			listener.LastWaypointReached();
        }
	}
	

	/*
	 * ==============================================
	 * IInstrumentListener
	 * ==============================================
	 */
	@Override
	public void onClick(InstrumentView view) {
		//Nothing
	}
	@Override
	public void onLongClick(InstrumentView view) {
		//Nothing
	}
}
