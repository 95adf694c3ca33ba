/*
 * Reads and writes waypoint KML files in the app's main storage folder. Reading loads an
 * InputSource through StorageHelper and runs a namespace-aware SAX parse with KMLWaypointHandler,
 * resolving external entities to empty input; any parse error yields null. Writing replaces the
 * fixed waypoints file with one Point Placemark per named waypoint, plus a LineString Placemark
 * running through every waypoint in list order.
 */
package com.alvoto.navigation;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.widget.Toast;

import com.ns31.commons.helpers.StorageHelper;
import com.alvoto.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class KMLWaypointParser {

    /**
     * Both constants hold the same file name, so imports and backups share one file.
     */
    public static final String WAYPOINTS_IMPORT_FILE = "waypoints.kml";
    public static final String WAYPOINTS_BACKUP_FILE = "waypoints.kml";
    private Context mCtx;

    // ** CONSTRUCTOR ** //
    public KMLWaypointParser(Context context) {
        mCtx = context;
    }

    public ArrayList<KMLWaypoint> GetBackupWaypoints() {
        // Returns null when the file can't be loaded or parsed. A parsed file with no valid
        // placemarks gives an empty list.
        InputSource inputSource = StorageHelper.LoadXMLInputSource(mCtx, WAYPOINTS_IMPORT_FILE);
        if (inputSource != null)
            return parseXml(inputSource);
        return null;
    }

    public boolean SetBackupWaypoints(List<Waypoint> navigation) {
        return SaveXMLDocument(WAYPOINTS_IMPORT_FILE, navigation);
    }

    public ArrayList<KMLWaypoint> GetWaypoints(String fileName) {
        InputSource inputSource = StorageHelper.LoadXMLInputSource(mCtx, fileName);
        if (inputSource != null)
            return parseXml(inputSource);
        return null;
    }

    /**
     * Delete the waypoints KML file from the main folder
     */
    private boolean DeleteXMLDocument(String fileName) {
        // Resolve external storage folder name
        File alvoToFolder = StorageHelper.getAlvoToMainFolder();
        // Returns false only when there is no main folder. The delete result is ignored, so this
        // reports true even if the file remains.
        if (alvoToFolder == null) {
            return false;
        }
        // Always targets the fixed waypoints file; the fileName argument is not used.
        File alvoToKMLFile = new File(alvoToFolder.getPath(), WAYPOINTS_IMPORT_FILE);
        if (alvoToKMLFile.exists()) {
            alvoToKMLFile.delete();
        }
        return true;

    }

    /**
     * Save the navigation as the waypoints KML file with generated style
     *
     * @param fileName    : unused file name
     * @param waypointArrayList navigation list
     * @return success/fail
     */
    public boolean SaveXMLDocument(String fileName, List<Waypoint> waypointArrayList) {
        // if we have no waypointArrayList, we delete the existing XML file
        if (waypointArrayList == null || waypointArrayList.size() == 0) {
            // An empty or null list removes the saved file and returns false, so callers get false
            // both for "nothing to save" and for failure.
            DeleteXMLDocument(fileName);
            return false;
        }

        // Resolve external storage folder name
        File alvoToFolder = StorageHelper.getAlvoToMainFolder();
        if (alvoToFolder == null) {
            Toast.makeText(mCtx, mCtx.getString(R.string.err_no_external_storage), Toast.LENGTH_LONG).show();
            return false;
        }

        FileOutputStream fOut = null;
        try {
            File alvoToKMLFile = new File(alvoToFolder.getPath(), WAYPOINTS_IMPORT_FILE);
            if (alvoToKMLFile.exists()) {
                alvoToKMLFile.delete();
            }

            // Deleting and then recreating gives an empty file, so the appending stream starts
            // writing at offset zero.
            alvoToKMLFile.createNewFile();
            fOut = new FileOutputStream(alvoToKMLFile, true);

            // Header
            fOut.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n<Document>".getBytes());

            //Style
            String style = getStyle();

            // Waypoints coordinates
            for (Waypoint w : waypointArrayList) {
                // Unnamed waypoints produce empty strings here and appear only in the line below.
                fOut.write(getWaypointXML(w).getBytes());
            }

            //Lines (aka the waypointArrayList)
            String lines = "\n<Placemark>\n<name>\nPPGpS\n</name>" + style + "\n<description>\nGenerated with AlvoTo\n</description>\n<styleUrl>#transBlueLineGreenPoly</styleUrl>\n<LineString>\n<coordinates>"
                    + getXMLCoordinates(waypointArrayList) + "</coordinates>\n</LineString>\n</Placemark>";
            fOut.write(lines.getBytes());

            // Tail
            fOut.write("\n</Document>\n</kml>".getBytes());
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(mCtx, mCtx.getString(R.string.kml_file_error) + " : " + e.getMessage(), Toast.LENGTH_LONG).show();
            // The stream is closed on failure, but whatever was already written stays on disk.
            if (fOut != null) try { fOut.close(); } catch (IOException ignored) { }
            return false;
        }

        return true;
    }

    private String getWaypointXML(Waypoint w) {
        String waypointXML = "";
        if (w.getName() != null && !w.getName().isEmpty()) {
            String name = "\n<name>\n" + TextUtils.htmlEncode(w.getName()) + "\n</name>";
            // Coordinates are written as longitude,latitude,altitude, the same order KMLWaypoint
            // reads back.
            String coordinates = "\n<Point>\n<coordinates>" + String.valueOf(w.getLocation().getLongitude()) + "," + String.valueOf(w.getLocation().getLatitude()) + "," + String.valueOf(w.getLocation().getAltitude()) + "</coordinates>\n</Point>";
            waypointXML = "\n<Placemark>" + name + coordinates + "\n</Placemark>";
        }
        return waypointXML;
    }

    /**
     * @param waypointArrayList waypoints of the line
     * @return space separated "longitude,latitude,altitude" tuples
     */
    private String getXMLCoordinates(List<Waypoint> waypointArrayList) {
        // Each tuple is preceded by a space, so two waypoints give " lon1,lat1,alt1
        // lon2,lat2,alt2" and an empty list gives "".
        String coordinates = "";
        if (waypointArrayList != null) {
            for (Waypoint w : waypointArrayList) {
                Location location = w.getLocation();
                coordinates += (" " + String.valueOf(location.getLongitude()) + "," + String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getAltitude()));
            }
        }
        return coordinates;
    }

    // ** UTILITY ** //

    private ArrayList<KMLWaypoint> parseXml(InputSource is) {
        ArrayList<KMLWaypoint> data = null;
        SAXParserFactory factory;
        SAXParser parser;
        XMLReader reader;
        KMLWaypointHandler handler;
        try {
            factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newSAXParser();
            reader = parser.getXMLReader();
            // Never resolve external entities
            reader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            handler = new KMLWaypointHandler();
            reader.setContentHandler(handler);

            // Errors from here on are caught below and printed, and the result is null even if the
            // handler had already collected waypoints.
            reader.parse(is);

            data = handler.getData();

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Helpers to generate style in XML files
     *
     * @return : XML Style
     */
    private String getStyle() {
        // Colors follow KML's aabbggrr order. The style id matches the styleUrl used by the line
        // Placemark.
        return "\n<Style id=\"transBlueLineGreenPoly\">\n<LineStyle>\n<color>aaaf0000"
                + "</color>\n<width>5</width>\n</LineStyle>\n<PolyStyle>\n"
                + "<color>7f00ff00</color>\n</PolyStyle>\n</Style>";
    }

}
