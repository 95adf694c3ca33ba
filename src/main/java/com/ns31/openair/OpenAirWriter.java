/*
 * Rewrites an airspace file so it keeps only the visible airspaces, copying each one's OpenAir
 * lines from the current copy of the file. writeToFile reads the existing file into memory and
 * deletes it, then writes a comment header and a warning line. For each visible Airspace it then
 * writes the source lines between its starting and ending line numbers, as recorded by
 * OpenAirParser, followed by a '*' comment line.
 */
package com.ns31.openair;

import android.content.Context;

import com.ns31.airspace.Airspace;
import com.ns31.airspace.Airspaces;
import com.ns31.commons.R;
import com.ns31.commons.helpers.StorageHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Write an OpenAir file based on passed airspaces
 */
public class OpenAirWriter {

    /**
     * A lone '*' is an OpenAir comment line, which OpenAirParser skips, so it separates airspace
     * blocks without adding records.
     */
    private static final String LINE_SEP = "*";
    private static final String LINE_COMMENT = "*****************************************************************";

    private Airspaces mAirspaces;
    private Context mCtx;

    public OpenAirWriter(Context context, Airspaces airspaces) {
        super();
        mCtx = context;
        mAirspaces = airspaces;
    }

    /**
     * Returns the file's lines without line terminators. An IOException ends reading and returns
     * whatever was read, possibly nothing.
     */
    private ArrayList<String> readInMemory(File f) {
        ArrayList<String> lines = new ArrayList<String>();

        try {
            InputStream inputStream = new FileInputStream(f);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line;
            // read file by line
            while (true) {
                line = reader.readLine();
                if (line == null) {
                    break;
                } else {
                    lines.add(new String(line));
                }
            }
            // close file
            inputStream.close();
        } catch (IOException ignored) {
        }

        return lines;
    }

    /**
     * Write airspaces.
     *
     * @return true if write was successful otherwise false.
     */
    public boolean writeToFile() {
        FileWriter writer = null;
        boolean success = true;
        // get airspace file path
        File f = new File(StorageHelper.getAirspaceMapFileFolder(), mAirspaces.getFileName());
        // Stays null if no file exists. The copy below needs the existing text, so with any
        // visible airspace the write then fails and returns false.
        ArrayList<String> lines = null;

        // check if file already exists
        if (f.exists()) {
            // read all lines in memory
            lines = readInMemory(f);
            // delete existing file
            f.delete();
        }

        // The FileWriter opens in append mode, which starts a new file here because any previous
        // one was deleted above.
        try {
            // create file
            writer = new FileWriter(f, true);

            // write data
            writer.write(buildFileHeader());
            writer.write(buildSecurityHeader());

            // for each airspace
            for (Airspace a : mAirspaces.getAirspaces()) {
                if (a.isVisible()) {
                    // write all lines from original file
                    for (int i = a.getStartingLine(); i <= a.getEndingLine(); i++) {
                        writer.write(lines.get(i - 1));
                        writer.write('\n');
                    }
                    writer.write(LINE_SEP);
                    writer.write('\n');
                }
            }

            writer.flush();
            writer.close();
        } catch (Exception ignored) {
            // Any failure, including an out-of-range line index, reports false after closing the
            // writer.
            success = false;
            if (writer != null) try { writer.close(); } catch (IOException e) { }
        }

        return success;
    }

    //
    // Private methods
    //

    private String buildFileHeader() {
        // Builds a four-line banner whose first and last lines start with '*', so OpenAirParser
        // reads them as comments. The middle lines hold the app tag and name, then the version tag
        // and version.
        StringBuilder sb = new StringBuilder();
        sb.append(LINE_COMMENT);
        sb.append('\n');
        sb.append(mCtx.getString(R.string.airspace_file_app_tag));
        sb.append(' ');
        sb.append(mCtx.getString(R.string.app_name));
        sb.append('\n');
        sb.append(mCtx.getString(R.string.airspace_file_version_tag));
        sb.append(' ');
        sb.append(StorageHelper.getVersion(mCtx));
        sb.append('\n');
        sb.append(LINE_COMMENT);
        sb.append('\n');

        return sb.toString();
    }

    private String buildSecurityHeader() {
        // One line of warning text from resources, followed by a newline.
        StringBuilder sb = new StringBuilder();
        sb.append(mCtx.getString(R.string.airspace_file_warning_header));
        sb.append('\n');

        return sb.toString();
    }
}
