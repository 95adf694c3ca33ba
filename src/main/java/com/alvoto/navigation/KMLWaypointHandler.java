package com.alvoto.navigation;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects one KMLWaypoint per Placemark whose Point holds valid coordinates; LineString
 * coordinates are ignored because they are not inside a Point.
 */
public class KMLWaypointHandler extends DefaultHandler {

    private StringBuffer buffer;
    private boolean inPlacemark = false;
    private boolean inCoordinates = false;
    private boolean inPoint = false;
    private boolean inName = false;
    private ArrayList<KMLWaypoint> _data;
    private KMLWaypoint _placemark;

    // ** GETTER - SETTER ** //

    public ArrayList<KMLWaypoint> getData() {
        return _data;
    }

    // ** XML OVERRIDE ** //

    @Override
    public void startDocument() throws SAXException {
        _data = new ArrayList<KMLWaypoint>();
        super.startDocument();
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        // The buffer restarts at every opening tag, so only text after the last nested start tag
        // is captured.
        buffer = new StringBuffer();
        if (localName.equalsIgnoreCase("placemark")) {
            inPlacemark = true;
            _placemark = new KMLWaypoint();
        } else if (localName.equalsIgnoreCase("name")) {
            inName = true;
        } else if (localName.equalsIgnoreCase("point")) {
            // We can parse the waypoint's coordinates only if we encountered the point tag.
            inPoint = true;
        } else if (localName.equalsIgnoreCase("coordinates")) {
            // We can parse the waypoint's coordinates only if we encountered the coordinates tag and that we are in a point.
            if (inPoint) {
                inCoordinates = true;
            }
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        if (localName.equalsIgnoreCase("placemark")) {
            // if we stop to encounter a placemark tag, then we are not in a placemark anymore
            inPlacemark = false;
        } else if (localName.equalsIgnoreCase("name")) {
            // we are not in a waypoint name anymore
            if (inName) {
                if (_placemark != null) {
                    _placemark.setName(buffer.toString().trim());
                }
                inName = false;
                buffer = null;
            }
        } else if (localName.equalsIgnoreCase("point")) {
            // we are not in a point anymore
            inPoint = false;
        } else if (localName.equalsIgnoreCase("coordinates")) {
            // we are not in a coordinates tag anymore
            if (inCoordinates) {
                if (_placemark != null) {
                    _placemark.setRawCoordinates(buffer.toString());
                    if (_placemark.IsValid()) {
                        // The object is added by reference, so a name closed after the coordinates
                        // still reaches the list; a Placemark with two Points is added twice.
                        _data.add(_placemark);
                    }
                }
                inCoordinates = false;
                // Clearing the buffer stops trailing text from being collected until the next
                // start tag.
                buffer = null;
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // append the current characters to the buffer, skipping lone newlines
        String currentChars = new String(ch, start, length);
        if (buffer != null) {
            // Text may arrive in several chunks; only a chunk that is exactly one newline is
            // dropped, and other whitespace stays in the value.
            if (!currentChars.equals("\n")) {
                buffer.append(currentChars);

            }
        }
    }

}
