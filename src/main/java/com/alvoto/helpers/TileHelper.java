package com.alvoto.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ns31.commons.helpers.StorageHelper;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public final class TileHelper
{
    /**
     * At zoom 19 an axis holds 1 << 19 = 524288 tiles, well within int range for the shifts below.
     */
    public static final int ZOOM_LEVEL_MAX = 19;
    public static final int ZOOM_LEVEL_MIN = 0;

    /**
     * Compute the tile count to draw for the specified area.
     *
     * @param latSouth
     * @param latNorth
     * @param longWest
     * @param longEast
     * @param zoom
     * @return tiles count that should be drawned
     */
    public static int ComputeXYTilesCount(double latSouth, double latNorth, double longWest, double longEast, int zoom)
    {
        // Tile area of the bounding box, e.g. 3 columns by 2 rows gives 6 tiles.
        return ComputeXTilesCount(longWest, longEast, zoom) * ComputeYTilesCount(latSouth, latNorth, zoom);
    }


    public static int ComputeXTilesCount(double longWest, double longEast, int zoom)
    {
        // Abs makes the argument order irrelevant, and the +1 counts both end tiles, so a box
        // inside one tile gives 1.
        return Math.abs(ComputeX(longEast,zoom) - ComputeX(longWest,zoom)) + 1;
    }

    public static int ComputeYTilesCount(double latSouth, double latNorth, int zoom)
    {
        // Tile rows grow southward, so the northern edge has the smaller index; abs hides that.
        return Math.abs(ComputeY(latNorth,zoom) - ComputeY(latSouth,zoom)) + 1;
    }

    /**
     * Compute the tile index, given a longitude and a zoom level.
     *
     * @param longitude
     * @param zoom
     * @return the tile index
     */
    public static int ComputeX(double longitude, int zoom)
    {
        // Maps longitude linearly onto 2^zoom columns, e.g. longitude 0 at zoom 1 gives 180/360*2
        // = 1.
        int xtile = (int) Math.floor( (longitude + 180.0) / 360.0 *
                (1 << zoom) ) ;
        // Clamping keeps out-of-range input inside 0..2^zoom-1. This includes longitude 180, which
        // maps exactly to 2^zoom.
        if (xtile < 0)
            xtile=0;
        if (xtile >= (1 << zoom))
            xtile=((1 << zoom)-1);
        return (xtile);
    }

    /**
     * Compute the tile index, given a latitude and a zoom level.
     *
     * @param latitude
     * @param zoom
     * @return the tile index
     */
    public static int ComputeY(double latitude, int zoom)
    {
        // Mercator projection of latitude onto 2^zoom rows; latitude 0 gives log(0+1) = 0, which
        // puts it in row 2^zoom/2.
        int ytile = (int) Math.floor( (1 - Math.log(
                Math.tan(Math.toRadians(latitude)) +
                        1.0 / Math.cos(Math.toRadians(latitude)))
                / Math.PI) / 2.0 * (1 << zoom) );
        // Latitudes near the poles project past the map edge and are clamped to the first or last
        // row.
        if (ytile < 0)
            ytile=0;
        if (ytile >= (1 << zoom))
            ytile=((1 << zoom) - 1);
        return (ytile);
    }

    /**
     * Download a tile into the cache folder, unless it is already cached.
     *
     * @param aURL tile URL
     * @param tileCacheFolderName folder to cache tiles to
     * @param tileCacheFileName cached tile file name
     * @return true if the tile is cached, false on download error
     */
    public static boolean getTileFromURL(URL aURL, String tileCacheFolderName, String tileCacheFileName)
    {
        File tilesFolder = StorageHelper.GetFolder(tileCacheFolderName);
        File tileCacheFile = new File(tilesFolder.getPath(), tileCacheFileName);
        // An existing file counts as cached, so this returns true without any network access.
        if (!tileCacheFile.exists())
        {
            InputStream is = null;
            FileOutputStream fos = null;
            try
            {
                URLConnection conn = aURL.openConnection();
                conn.connect();
                is = conn.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                // Copies in 5 KB chunks; read returns -1 only at end of stream.
                byte[] baf = new byte[5*1024];
                int current = 0;
                tileCacheFile.createNewFile();
                fos = new FileOutputStream(tileCacheFile);
                while ((current = bis.read(baf)) != -1)
                {
                    fos.write(baf, 0, current);
                }
                fos.flush();
                fos.close();
                bis.close();
                is.close();
            }
            catch (IOException e)
            {
                closeQuietly(is);
                closeQuietly(fos);
                // A partial tile is removed, so that a later call downloads it again.
                tileCacheFile.delete();
                return false;
            }
        }
        return true;
    }

    /**
     * Return a picture from a tile URL, using the cache folder.
     *
     * @param aURL tile URL
     * @param tileCacheFolderName folder to cache tiles to
     * @param tileCacheFileName cached tile file name
     * @return a picture, or null on download error
     */
    public static Bitmap getTileFromURLOld(URL aURL, String tileCacheFolderName, String tileCacheFileName)
    {
        File tilesFolder = StorageHelper.GetFolder(tileCacheFolderName);
        File tileCacheFile = new File(tilesFolder.getPath(), tileCacheFileName);
        // On a cache hit the tile is decoded straight from disk; BitmapFactory returns null if the
        // file cannot be decoded.
        if (tileCacheFile.exists())
            return BitmapFactory.decodeFile(tileCacheFile.getAbsolutePath());

        InputStream is = null;
        FileOutputStream fos = null;
        try
        {
            URLConnection conn = aURL.openConnection();
            conn.connect();
            is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] baf = new byte[5*1024];
            int current = 0;
            tileCacheFile.createNewFile();
            fos = new FileOutputStream(tileCacheFile);
            while ((current = bis.read(baf)) != -1)
            {
                fos.write(baf, 0, current);
            }
            fos.flush();
            fos.close();
            bis.close();
            is.close();

            // The bitmap is decoded from the file just written, not from the stream.
            return BitmapFactory.decodeFile(tileCacheFile.getAbsolutePath());
        }
        catch (IOException e)
        {
            closeQuietly(is);
            closeQuietly(fos);
            tileCacheFile.delete();
            return null;
        }
    }

    private static void closeQuietly(Closeable stream)
    {
        if (stream != null)
            try { stream.close(); } catch (IOException ignored) { }
    }
}
