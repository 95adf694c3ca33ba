/*
 * Reads an OpenAir airspace text file line by line and builds a list of Airspace objects from
 * two-letter record tokens, setting class, name, floor, ceiling, shape and colours. The
 * constructor opens either a given file or the bundled asset, and parse() walks the stream once.
 * Per-line helpers turn coordinates, numbers and altitude strings into values. Shape records rely
 * on state set by earlier V lines, the arc centre and direction, which carries over from line to
 * line. Each airspace also records the first and last source line it came from, and a progress
 * callback and a cancel flag link the loop to AsyncOpenAirParser.
 */
package com.ns31.openair;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.ns31.airspace.Airspace;
import com.ns31.airspace.Elevation;
import com.ns31.commons.helpers.GeoHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * OpenAir file parser
 */
@SuppressWarnings("UnusedDeclaration")
public class OpenAirParser {

    /**
     * Metres per foot, so dividing a metre value by it gives feet: 300 / 0.3048 gives 984 after
     * the int cast in ExtractElevation.
     */
    private static Double METER_TO_FEET = .3048;

    private AsyncOpenAirParser.OpenAirParserProgress mAsyncCaller;
    /**
     * The airspace being filled by the current records. It is added to airspaces only when a
     * following AC/AN pair or the end of input closes it.
     */
    private Airspace mCurrentAirspace = null;
    /**
     * Set through setIsCanceled. The read loop checks it before each line and, once it is set,
     * behaves as if the file had ended.
     */
    private boolean mIsCanceled = false;

    public ArrayList<Airspace> airspaces = new ArrayList<Airspace>();
    /**
     * Stays null when opening fails, in which case parse() returns the empty list.
     */
    public InputStream inputStream = null;

    /**
     * @param fileName full path file name, or empty to use the bundled asset file
     */
    public OpenAirParser(Context context, String fileName, AsyncOpenAirParser.OpenAirParserProgress asyncCaller) {
        super();

        mAsyncCaller = asyncCaller;

        try {
            // An empty name selects the asset named france.txt. An IOException from either open is
            // swallowed, leaving inputStream null.
            if (fileName.length() == 0) {
                // use the bundled file in assets
                inputStream = context.getAssets().open("france.txt");
            } else {
                File file = new File(fileName);
                inputStream = new FileInputStream(file);
            }
        } catch (IOException e) {
        }
    }

    public void setIsCanceled(boolean canceled) {
        mIsCanceled = canceled;
    }

    /**
     * Returns the airspaces field itself, which is empty when no stream was opened.
     */
    public ArrayList<Airspace> parse() {
        if (inputStream != null) {
            parse(inputStream);
        }
        return airspaces;
    }

    //
    // Private methods
    //

    private void parse(InputStream inputStream) {
        // hasAirClass and hasAirName track whether the current airspace has both its AC and AN
        // lines. validAirspace keeps it out of the result when its class is UNKNOWN or its name is
        // COLORENTRY. lineNbr counts from 1 and feeds the starting and ending lines that
        // OpenAirWriter later copies back.
        mCurrentAirspace = new Airspace();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        boolean eof = false;
        int fileSize;
        Integer charsRead = 0;
        int lineNbr = 0;
        boolean hasAirClass = false;
        boolean hasAirName = false;
        boolean validAirspace = true;

        try {
            // available() is taken as the total size for the progress percent; if it cannot be
            // read, the stream is closed and nothing is parsed. The percent counts each line as
            // its length plus two line-ending characters. For example, a 48-character line in a
            // 1000-byte file adds 50 and reports 5.
            fileSize = inputStream.available();
        } catch (IOException e) {
            e.printStackTrace();
            try { inputStream.close(); } catch (IOException ignored) { }
            return;
        }

        // temps
        boolean isClockwise = true;
        // center comes from V X and isClockwise from V D. isClockwise resets to true with each new
        // airspace but center is kept, so a later airspace with no V X of its own draws arcs and
        // circles around the previous centre.
        LatLng center = null;
        Airspace airspace = null;

        // parse file until end of file or cancellation
        while (!eof) {
            try {
                String s = null;
                // When the task is canceled, s stays null and the loop takes the end-of-input
                // path: the current airspace is still added and the stream is closed.
                if (!mIsCanceled) {
                    s = reader.readLine();
                    lineNbr++;
                }

                if (s == null) {
                    eof = true;
                    // be sure to add the last airspace of the file
                    if (hasAirClass && hasAirName) {
                        // The last airspace has no following AC/AN to close it, so it is added
                        // here if it got both a class and a name and stayed valid.
                        if (validAirspace) {
                            // add last airspace
                            airspaces.add(mCurrentAirspace);
                        }
                    }
                    // close file
                    inputStream.close();
                } else {
                    // update read chars
                    charsRead += s.length() + 2;
                    // calculate progression
                    mAsyncCaller.publish(charsRead * 100 / fileSize);

                    // trim line
                    s = s.trim();

                    // Blank lines are skipped. A leading byte order mark (U+FEFF) is removed so
                    // the token test sees the real first characters.
                    if (s.length() == 0) {
                        continue;
                    } else if (s.charAt(0) == 0xFEFF) {
                        // Unicode BOM - skip it
                        s = s.substring(1);
                    }

                    // Lines starting with '*' or '#' are comments. The splits below also cut any
                    // trailing comment, so 'AN ZONE A * note' keeps 'AN ZONE A '.
                    if ((s.charAt(0) == '*') || (s.charAt(0) == '#')) {
                        continue;
                    }

                    // extract element
                    String[] split = s.split("[*]");
                    String elem = split[0];

                    split = elem.split("[#]");
                    elem = split[0];

                    // A line of a single character holds no token.
                    if (elem.length() < 2) {
                        continue;
                    }
                    // The record type is the first two characters, including 'V ' with its space.
                    // Values start at index 3, after one separating character.
                    String token = elem.substring(0, 2);

                    // check if new airspace detected
                    if (("AC".equals(token) || "AN".equals(token)) && (hasAirClass && hasAirName)) {
                        // add airspace
                        if (validAirspace) {
                            // Reached when an AC or AN arrives after both were already seen, which
                            // closes the previous airspace. For example, AC D, AN ZONE1, ..., AC C
                            // stores ZONE1 and starts a new airspace with the AC C line.
                            airspaces.add(mCurrentAirspace);
                        }

                        // create a new airspace
                        mCurrentAirspace = new Airspace();
                        validAirspace = true;
                        hasAirClass = false;
                        hasAirName = false;
                        isClockwise = true;
                    }

                    if ("AC".equals(token)) {
                        // setAirClass maps the text to an AirspaceClass; a value it maps to
                        // UNKNOWN marks the airspace invalid.
                        mCurrentAirspace.setAirClass(elem.substring(3));
                        // an airspace with UNKNOWN class is invalid
                        if (mCurrentAirspace.getAirClass() == Airspace.AirspaceClass.UNKNOWN) {
                            validAirspace = false;
                        }
                        hasAirClass = true;
                        if (!hasAirName) {
                            // Whichever of AC or AN comes first sets the starting line, so the
                            // range covers both header lines in either order.
                            mCurrentAirspace.setStartingLine(lineNbr);
                        }
                    } else if ("AN".equals(token)) {
                        String name = elem.substring(3);
                        mCurrentAirspace.setName(elem.substring(3));
                        // keep only standard airspace
                        if ("COLORENTRY".equals(name)) {
                            validAirspace = false;
                        }
                        hasAirName = true;
                        if (!hasAirClass) {
                            mCurrentAirspace.setStartingLine(lineNbr);
                        }
                    }

                    // While the airspace is invalid, its later lines are neither parsed nor added
                    // to its line range.
                    if (!validAirspace) {
                        // no need to parse further...
                        continue;
                    }

                    //
                    // Parse other fields
                    //
                    if ("AH".equals(token)) {
                        Elevation elevation = null;
                        // AH sets the ceiling and AL the floor, and a bare two-character 'AH' or
                        // 'AL' is ignored. For example, 'AH FL 65' passes 'FL 65' and 'AL SFC'
                        // passes 'SFC' to ExtractElevation.
                        if (elem.length() > 2) {
                            elevation = ExtractElevation(elem.substring(3));
                            mCurrentAirspace.setCeiling(elevation);
                        }
                    } else if ("AL".equals(token)) {
                        Elevation elevation = null;
                        if (elem.length() > 2) {
                            elevation = ExtractElevation(elem.substring(3));
                            mCurrentAirspace.setFloor(elevation);
                        }
                    } else if ("AT".equals(token)) {
                        // label position - not used
                    } else if ("DA".equals(token)) {
                        String sAngle;
                        // Add an arc
                        airspace = mCurrentAirspace;
                        airspace.isClockwise = isClockwise;
                        airspace.Center = center;

                        sAngle = elem.substring(3);
                        String[] a = sAngle.split(",");
                        // 'DA 5,30,120' gives a 5 nautical mile radius, converted to metres, from
                        // 30 to 120 degrees. An arc is added only when there are three numeric
                        // values and a centre set by V X.
                        if (a.length == 3) {
                            Double radius = parseDouble(a[0].trim());
                            Double startAngle = parseDouble(a[1].trim());
                            Double endAngle = parseDouble(a[2].trim());
                            if (!radius.isNaN() && !startAngle.isNaN() && !endAngle.isNaN() & center != null) {
                                airspace.addArc(center, (radius * GeoHelper.NAUTICAL_MILE_IN_M), startAngle, endAngle);
                            }
                        }
                    } else if ("DB".equals(token)) {
                        airspace = mCurrentAirspace;
                        airspace.isClockwise = isClockwise;
                        String[] a = elem.substring(3).split(",");
                        // DB takes two positions separated by a comma, for example start '45:30:00
                        // N 002:15:00 E' and end '45:31:00 N 002:16:00 E'. Both must parse and a
                        // centre must be set.
                        if (a.length == 2) {
                            LatLng startPosition = extractPosition(a[0]);
                            LatLng endPosition = extractPosition(a[1]);

                            if ((startPosition != null) & ((center != null) & (endPosition != null))) {
                                airspace.addArc(center, startPosition, endPosition);
                            }
                        }
                    } else if ("DC".equals(token)) {
                        if (center != null) {
                            // DC draws a full circle of the given nautical-mile radius around the
                            // current centre. Without a V X centre the line is ignored.
                            Double radius = parseDouble(elem.substring(3).trim());
                            if (!radius.isNaN()) {
                                airspace = mCurrentAirspace;
                                airspace.addCircle(center, radius * GeoHelper.NAUTICAL_MILE_IN_M);
                            }
                        }
                    } else if ("DP".equals(token)) {
                        // Each DP appends one polygon vertex; an unparsable position is skipped.
                        LatLng position = extractPosition(elem.substring(3));
                        if (position != null) {
                            airspace = mCurrentAirspace;
                            airspace.addPoint(position);
                        }
                    } else if ("SP".equals(token)) {
                        if (elem.length() >= 3) {
                            String[] a = elem.substring(3).split(",");
                            // SP needs five comma-separated fields, and only the last three are
                            // read, as red, green and blue.
                            if (a.length == 5) {
                                int r = Integer.parseInt(a[2].trim());
                                int g = Integer.parseInt(a[3].trim());
                                int b = Integer.parseInt(a[4].trim());

                                airspace = mCurrentAirspace;
                                airspace.setBorderColor(r, g, b);
                            }
                        }
                    } else if ("SB".equals(token)) {
                        String[] a = elem.substring(3).split(",");
                        // SB takes exactly red, green and blue. A non-integer throws
                        // NumberFormatException, which is caught at the bottom of the loop.
                        if (a.length == 3) {
                            int r = Integer.parseInt(a[0].trim());
                            int g = Integer.parseInt(a[1].trim());
                            int b = Integer.parseInt(a[2].trim());

                            airspace = mCurrentAirspace;
                            airspace.setAreaColor(r, g, b);
                        }
                    } else if ("V ".equals(token)) {
                        // 'V X=45:30:00 N 002:15:00 E' gives var 'X' and value '45:30:00 N
                        // 002:15:00 E', since index 3 holds the '='.
                        char var = elem.charAt(2);
                        String value = elem.substring(4).trim();
                        // these variables do not extend the airspace's line range
                        if (var == 'D') {
                            // Any value other than '+' sets counterclockwise, for example 'V D=-'.
                            if (value.equals("+")) {
                                isClockwise = true;
                            } else {
                                isClockwise = false;
                            }
                            continue;
                        } else if (var == 'X') {
                            // A position that fails to parse sets center to null, which disables
                            // later DA, DB and DC lines until the next V X.
                            center = extractPosition(value);
                            continue;
                        } else if (var == 'W') {
                            // unused
                            continue;
                        } else if (var == 'Z') {
                            // unused
                            continue;
                        }
                    }

                    // extend current airspace up to this line
                    mCurrentAirspace.setEndingLine(lineNbr);
                }
            } catch (IOException e) {
                // A read error keeps the airspaces gathered so far but drops the one in progress,
                // since the end-of-input path is not taken.
                e.printStackTrace();
                try { inputStream.close(); } catch (IOException ignored) { }
                break;
            } catch (NumberFormatException e) {
                // a colour that is not a number drops only its own line
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits a position into latitude and longitude around the N/S letter. Spaces are dropped,
     * characters before the letter form the latitude and characters after it the longitude, and
     * reading stops at E/W or '*'. For '45:30:00 N 002:15:00 E' that gives '45:30:00' north and
     * '002:15:00' east. A missing letter leaves the default N or E, and the method returns null if
     * either part fails to parse.
     */
    private LatLng extractPosition(String field) {
        int index = 0;
        StringBuilder latitude = new StringBuilder();
        StringBuilder longitude = new StringBuilder();
        boolean isLatitude = true;
        char northSouth = 'N';
        char eastWest = 'E';

        // extract latitude and longitude in arc notation as provided by OpenAir format
        while (index < field.length()) {
            char ch = field.charAt(index);
            if (ch == ' ') {
                index++;
                continue;
            } else if ((ch == 'N') || (ch == 'S') || (ch == 'n') || (ch == 's')) {
                northSouth = ch;
                isLatitude = false;
            } else if ((ch == 'W') || (ch == 'E') || (ch == 'w') || (ch == 'e')) {
                eastWest = ch;
                break;
            } else if (ch == '*') {
                break;
            } else if (isLatitude) {
                latitude.append(ch);
            } else {
                longitude.append(ch);
            }
            index++;
        }

        // transform latitude and longitude into a decimal value
        Double lat = parseCoordinate(latitude.toString(), northSouth);
        Double lon = parseCoordinate(longitude.toString(), eastWest);

        // if parsing went through fine...
        if (!lat.isNaN() && !lon.isNaN()) {
            return new LatLng(lat, lon);
        }

        return null;
    }

    /**
     * Splits DD:MM:SS on the first two colons. All three parts must be numeric, because an empty
     * part makes Double.parseDouble throw, so '45:30' yields NaN. Further colons are ignored, so
     * '1:2:3:4' reads the seconds as 34. Degrees, minutes, seconds and the direction letter go to
     * GeoHelper.DMSToDecimal.
     */
    private Double parseCoordinate(String parameter, char direction) {
        StringBuilder degrees = new StringBuilder();
        StringBuilder minutes = new StringBuilder();
        StringBuilder seconds = new StringBuilder(48);
        boolean hasDegrees = false;
        boolean hasMinutes = false;
        Double result = Double.NaN;

        for (int index = 0; index < parameter.length(); index++) {
            char ch = parameter.charAt(index);
            if (ch == ':') {
                // fields are separated by ':' (DD:MM:SS)
                if (!hasDegrees) {
                    hasDegrees = true;
                } else if (!hasMinutes) {
                    hasMinutes = true;
                }
            } else if (!hasDegrees) {
                degrees.append(ch);
            } else if (!hasMinutes) {
                minutes.append(ch);
            } else {
                seconds.append(ch);
            }
        }

        try {
            result = GeoHelper.DMSToDecimal(Double.parseDouble(degrees.toString()),
                    Double.parseDouble(minutes.toString()),
                    Double.parseDouble(seconds.toString()),
                    direction);
        } catch (NumberFormatException ignored) {
        }

        return result;
    }

    /**
     * Collects every letter run, uppercased, then every digit run, and applies them in that order.
     * Type keywords set the elevation type, with the last one winning; M marks metres; and each
     * number replaces the altitude, so the last number wins. 'FL 65' gives FL 65, '1500ft AMSL'
     * gives MSL 1500 and '300M AGL' gives GND 984 ft. An unknown word such as 'AAL' is tried as a
     * number and ignored.
     */
    private Elevation ExtractElevation(String elevationString) {
        Elevation elevation = new Elevation();
        int altitude = 0;
        boolean areMeters = false;
        Pattern p;
        Matcher m;
        List<String> tokens = new ArrayList<String>();

        // extract tokens
        p = Pattern.compile("[A-Za-z]+");
        m = p.matcher(elevationString);

        while (m.find()) {
            tokens.add(m.group().toUpperCase());
        }

        p = Pattern.compile("[0-9]+");
        m = p.matcher(elevationString);

        while (m.find()) {
            tokens.add(m.group());
        }

        for (String token : tokens) {
            if ("AMSL".equals(token) || "MSL".equals(token) || "ALT".equals(token)) {
                elevation.setType(Elevation.ElevationType.MSL);
            } else if ("GND".equals(token) || "SFC".equals(token) || "ASFC".equals(token) || "AGL".equals(token) || "GROUND".equals(token)) {
                elevation.setType(Elevation.ElevationType.GND);
            } else if ("UNL".equals(token)) {
                elevation.setType(Elevation.ElevationType.UNLTD);
            } else if ("FL".equals(token)) {
                elevation.setType(Elevation.ElevationType.FL);
            } else if ("STD".equals(token)) {
                elevation.setType(Elevation.ElevationType.STD);
            } else if ("FT".equals(token)) {
                // nothing to do - FT is implied by default
            } else if ("M".equals(token)) {
                areMeters = true;
            } else {
                try {
                    altitude = Integer.parseInt(token);
                } catch (NumberFormatException ignored) {
                }
            }
        }

        // if ElevationType is not defined and the altitude is not zero, define it to MSL
        if (elevation.getType() == Elevation.ElevationType.UNSET && altitude != 0) {
            // A bare number such as '2500' has no keyword, so it becomes MSL. A bare '0' or empty
            // text falls through to GND below.
            elevation.setType(Elevation.ElevationType.MSL);
        }

        // convert to feet if needed
        if (areMeters) {
            altitude = (int) (altitude / METER_TO_FEET);
        }

        // if altitude is at ground level and nothing has been set, defined it as GND
        if ((altitude == 0) && (elevation.getType() == Elevation.ElevationType.UNSET)) {
            elevation.setType(Elevation.ElevationType.GND);
        }

        // update altitude
        elevation.setAltitudeInFeet(altitude);

        return elevation;
    }

    /**
     * Returns NaN instead of throwing, so callers test isNaN rather than catch an exception.
     */
    private Double parseDouble(String value) {
        Double result = Double.NaN;

        try {
            result = Double.parseDouble(value);
        } catch (NumberFormatException ignored) {
        }

        return result;
    }
}
