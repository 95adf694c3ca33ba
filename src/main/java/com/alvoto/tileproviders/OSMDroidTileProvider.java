/*
 * Serves map tiles offline by reading 256-pixel PNG images out of zip archives in an osmdroid
 * folder on external storage. The constructor lists the archives once, and each tile request then
 * opens them in list order and looks up the entry for the tile's zoom, x and y. The bytes of the
 * first match are returned as a tile. If there are no archives, no archive holds the tile, or
 * reading fails, no tile is returned.
 */
package com.alvoto.tileproviders;

import android.os.Environment;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class OSMDroidTileProvider implements TileProvider{

	/**
	 * Archives found at construction; stays null when the folder is missing, which makes every
	 * lookup return null.
	 */
	private File[] mZipFilesList = null;

	private static final int BUFFER_SIZE = 16384;
	private static final int TILE_WIDTH = 256;
	private static final int TILE_HEIGHT = 256;

	public OSMDroidTileProvider() {
		File path = new File(Environment.getExternalStorageDirectory(), "osmdroid");
		if (path.exists())
			mZipFilesList = path.listFiles(new ZipFileFilter());
	}

	@Override
	public Tile getTile(int x, int y, int zoom) {
		Tile result = null;
		// Null bytes mean no archive held the tile or reading failed, so null is returned instead
		// of a tile.
		byte[] bytes = readTileImage(x, y, zoom);
		if (bytes != null) {
			result = new Tile(TILE_WIDTH, TILE_HEIGHT, bytes);
		}
		return result;
	}

	private byte[] readTileImage(int x, int y, int zoom) {
		byte[] resultImage = null;

		if (mZipFilesList == null || mZipFilesList.length == 0) return null;

		int fileIndex = 0;
		String filename = getTileFilename(x,y,zoom);
		ZipFile zipFile = null;
		BufferedInputStream bufferIn = null;
		ByteArrayOutputStream buffer = null;
		boolean done = false;

		// Search the zip archives one after another until one contains the tile
		do {
			try {
				// The index advances on each pass, so archives that are empty or lack the entry
				// are skipped in list order.
				zipFile = new ZipFile(mZipFilesList[fileIndex++].getPath());
				if (zipFile.size() > 0) {
					ZipEntry entry = zipFile.getEntry(filename);
					if (entry != null) {
						buffer = new ByteArrayOutputStream();
						bufferIn = new BufferedInputStream(zipFile.getInputStream(entry));

						byte[] data = new byte[BUFFER_SIZE];
						int read;
						while ((read = bufferIn.read(data, 0, BUFFER_SIZE)) != -1) {
							buffer.write(data, 0, read);
						}
						buffer.flush();
						// Ends the search at the first archive holding the tile; later archives
						// are not opened.
						done = true;
					}
				}
			}
			catch (IOException ex) {
				ex.printStackTrace();
				return null;
			}
			catch (OutOfMemoryError ex) {
				ex.printStackTrace();
				return null;
			}
			finally {
				if (bufferIn != null) try {bufferIn.close();}catch (Exception ex){}
				if (buffer != null) try {buffer.close();}catch (Exception ex){}
				if (zipFile != null) try {zipFile.close();}catch (Exception ex){}
			}
		}while(!done && fileIndex < mZipFilesList.length);

		// Closing a ByteArrayOutputStream does not discard its contents, so the bytes are still
		// readable after the finally block.
		if (done) resultImage = buffer.toByteArray();

		return resultImage;
	}

	/**
	 * For example x=3, y=5, zoom=4 gives Mapnik/4/3/5.png; archive entries must follow this
	 * zoom/x/y layout.
	 */
	private String getTileFilename(int x, int y, int zoom) {
		return  "Mapnik/"+zoom+"/"+x+"/"+y+".png";
	}

	static class ZipFileFilter implements FileFilter {
		private final String[] myDocumentExtensions = { ".zip" };

		@Override
		public boolean accept(File f) {
			// Directories are rejected; the extension match ignores case, so .ZIP files also
			// count.
			if(!f.isFile()) return false;
			for (String extension : myDocumentExtensions) {
				if(f.getName().toLowerCase().endsWith(extension)) return true;
			}
			return false;
		}
	}

}
