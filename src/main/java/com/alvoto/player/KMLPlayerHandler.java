/*
 * Parses a KML document with SAX into a KMLInformation that holds a track of locations and three
 * descriptions. startDocument creates the result, and then the placemark counter and the in-flags
 * set in startElement decide which text characters collects and where endElement sends it.
 * Coordinate text from the flight placemark is split into lines, and each line becomes a Location
 * whose bearing and speed come from the point before it.
 */
package com.alvoto.player;

import android.location.Location;
import android.location.LocationManager;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class KMLPlayerHandler extends DefaultHandler {
	/**
	 * Last accepted point, kept across parseCoordinate calls so that each new point can get its
	 * bearing and speed from it.
	 */
	private Location prevLocation;
	private KMLInformation mKMLInfo;

	private boolean inFlightCoordinates = false;
	private boolean inDescription = false;
	private boolean inFlight= false;
	private boolean inTakeoff= false;
	private boolean inLanding = false;

	/**
	 * Count of placemarks closed so far; startElement reads it to choose the section of the
	 * placemark being opened.
	 */
	private int placemark_num=0;
	/**
	 * Shared buffer for coordinate and description text, replaced with a new one after each block
	 * is consumed.
	 */
	private StringBuilder currentText = new StringBuilder();

	public KMLPlayerHandler() {
		super();
	}

	/**
	 * Returns null until startDocument has run.
	 */
	public KMLInformation getKMLInformation() {
		return mKMLInfo;
	}
	@Override
	public void startDocument() throws SAXException {
		mKMLInfo = new KMLInformation();
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equalsIgnoreCase("placemark")) {
			// placemarks in order: takeoff, flight, (unused), landing
			switch(placemark_num){
			case 0:
				inTakeoff=true;
				break;
			case 1:
				inTakeoff=false;
				inFlight = true;
				break;
			// Placemark 2 matches no case, so the flags stay as they were.
			case 3:
				inTakeoff=false;
				inFlight=false;
				inLanding=true;
				break;
			}
		} else if (localName.equalsIgnoreCase("coordinates")) {
			if(inFlight){
				inFlightCoordinates = true;
			}
		} else if (localName.equalsIgnoreCase("description")) {
			inDescription = true;
		}
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equalsIgnoreCase("placemark")) { 
			placemark_num++;
		} else if (localName.equalsIgnoreCase("coordinates")) {
			if(inFlight){
				createLocations(currentText);
				// Clearing inFlight here means only the first coordinates block of the flight
				// placemark becomes the track.
				inFlight=false;
				currentText = new StringBuilder();
			}
			inFlightCoordinates=false;		
		}else if (localName.equalsIgnoreCase("description")) {
			createDescriptions(currentText);
			currentText = new StringBuilder();
			inDescription = false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if(inFlightCoordinates || inDescription) {
			// SAX may deliver one element's text in several chunks, so the chunks are appended
			// rather than assigned.
			currentText.append(ch, start, length);
		}
	}

	private void createLocations(StringBuilder coords){
		// Each line should hold one point. A line that does not split into exactly three comma
		// parts, such as a blank line, yields null and is skipped.
		String[] points = coords.toString().split("\n");
		for(int i=0; i<points.length ;i++){
			Location location = parseCoordinate(points[i]);
			if(location !=null){
				mKMLInfo.getLocations().add(location);
			}
		}
	}

	private Location parseCoordinate(String coord){
		Location tmpLocation = new Location(LocationManager.GPS_PROVIDER);
		String[] coords = coord.split(",");
		double lat=0,lon=0,alt=0;
		boolean validCoordinate=false;
		// The part order is longitude, latitude, altitude: "7.1,46.2,1500" gives lat 46.2, lon
		// 7.1, alt 1500.
		if(coords != null && coords.length == 3) {
			try { 
				//upload to the location without bearing
				lat = Double.valueOf(coords[1]);
				tmpLocation.setLatitude(lat);
				lon = Double.valueOf(coords[0]);
				tmpLocation.setLongitude(lon);
				alt = Double.valueOf(coords[2]);
				tmpLocation.setAltitude(alt);
				validCoordinate = true;
			} catch(NumberFormatException e) {
				// dropped before it can become the previous point
				return null;
			}
			//now calcualte the bearing
			if(prevLocation!=null){
				//calculate bearing to prev point
				tmpLocation.setBearing(prevLocation.bearingTo(tmpLocation));
				//create speed, in m/s
				tmpLocation.setSpeed(prevLocation.distanceTo(tmpLocation)*1);
			}
			// Speed is the distance from the previous point times 1, so a 12 m step gives 12 m/s.
			// A copy is stored so that the returned location and the previous point are separate
			// objects.
			prevLocation = new Location(tmpLocation);
		}
		if(validCoordinate){
			return tmpLocation;
		}
		return null;
	}

	private void createDescriptions(StringBuilder description) {
		// The description goes to the first flag that is set, in the order takeoff, flight,
		// landing. If no flag is set, the description is dropped.
		if(inTakeoff){
			mKMLInfo.setTakeoffDescription(description.toString());
		}else if(inFlight){
			mKMLInfo.setFlightDescription(description.toString());
		} else if(inLanding){
			mKMLInfo.setLandingDescription(description.toString());
		}
	}
}
