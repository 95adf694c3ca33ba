/*
 * Resolves the app's folders on external storage, creating them on demand. Also copies, deletes,
 * renames and lists files by extension, opens packaged assets, and loads XML from storage. Every
 * folder getter goes through GetFolder, which returns null when external storage is not mounted.
 * The list, rename and XML loading paths check for that null and show the err_no_external_storage
 * Toast instead of touching files. No state is kept between calls.
 */
package com.ns31.commons.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.Toast;

import com.ns31.commons.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.InputSource;

public final class StorageHelper
{
	/**
	 * All folder constants are relative to Environment.getExternalStorageDirectory(); the airspace
	 * folders nest one level under their main folder.
	 */
	public static final String AIRSPACEMAP_FOLDER = "AirspaceMap"; 
	public static final String AIRSPACEMAP_AIRSPACE_FOLDER = AIRSPACEMAP_FOLDER + "/airspaces";	
	public static final String ALVOTO_FOLDER = "AlvoTo"; 
	/**
	 * Sits at the storage root, not under ALVOTO_FOLDER.
	 */
	public static final String ALVOTO_MAPS_FOLDER = "osmdroid"; 
	public static final String ALVOTO_AIRSPACE_FOLDER = ALVOTO_FOLDER + "/airspaces";		
	
	@SuppressWarnings("static-access")
	public static File GetFolder(String folder) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            return null;

        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        if (!dir.exists())
        	dir.mkdirs();
        return dir;			
	}
	
	public static File getAirspaceMapMainFolder() {    
		return GetFolder(AIRSPACEMAP_FOLDER);
    }    
	
	public static File getAirspaceMapFileFolder() {    
		return GetFolder(AIRSPACEMAP_AIRSPACE_FOLDER);
    }    
	
	public static File getAlvoToMainFolder() {    
		return GetFolder(ALVOTO_FOLDER);
    }    	
	
	public static File getAlvoToAirspaceFileFolder() {    
		return GetFolder(ALVOTO_AIRSPACE_FOLDER);
    }    	
	
	public static File getAlvoToMapsFolder() {    
		return GetFolder(ALVOTO_MAPS_FOLDER);
    }    	
	
	/**
	 * Same mount check as GetFolder, but returns the storage root itself without creating
	 * anything.
	 */
	public static File GetExternalStorageFolder() {
	    if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
	        return null;
	    return Environment.getExternalStorageDirectory();
	}    
	
	/**
	 * Deletes depth first, children before their directory, since File.delete removes a directory
	 * only when it is empty. A null path is ignored.
	 */
	public static void DeleteFolder(File path)
	{
	    if (path != null)
	    {    	
	        if (path.isDirectory())
	            for (File child : path.listFiles())
	            	DeleteFolder(child);
	        path.delete();
	    }
	}    	
	
	/**
	 * Streams src into dest through a 1 KB buffer, replacing any existing dest content. On any
	 * exception it closes whichever streams were opened and returns false; a partly written dest
	 * can remain.
	 */
	public static boolean copyFile(File src, File dest) {
	    InputStream in = null;
	    OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
		    // Copy the bits from input stream to output stream
		    byte[] buf = new byte[1024];
		    int len;

		    // read returns -1 at end of file, which ends the loop.
		    while ((len = in.read(buf)) > 0) {
		        out.write(buf, 0, len);
		    }
		    in.close();
		    out.close();
		} catch (Exception e) {
			try { if (in != null) in.close(); } catch (Exception ignored) { }
			try { if (out != null) out.close(); } catch (Exception ignored) { }
			return false;
		}
		return true;
	}  
	
	@SuppressWarnings("static-access")
	public static boolean existsFolder(String folder) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            return false;    
        File dir = new File(Environment.getExternalStorageDirectory(), folder);		
	    return dir.exists(); 
	}    
	
	/**
	 * Asks the media scanner to index dest so other apps see it; no MIME type or completion
	 * callback is given.
	 */
	public static void MediaForce(Context ctx, File dest) {
		MediaScannerConnection.scanFile(ctx, new String[] { dest.getAbsolutePath() }, null,
				null);		
	}	

	/**
	 * Returns bare file names, not paths, from a storage folder that GetFolder creates if it is
	 * missing. The list is empty when storage is absent (after a Toast) or when listFiles gives
	 * null.
	 */
	public static List<String> getFileListInFolder(Context ctx, String folder, final String[] filterExtensions) {
		File folderFile = GetFolder(folder);
		List<String> fileList = new ArrayList<String>();
		if (null == folderFile)
			Toast.makeText(ctx, ctx.getString(R.string.err_no_external_storage), Toast.LENGTH_LONG).show();  			
		else {
			File[] filesArray = folderFile.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					// Only the file name is lowercased, so filterExtensions entries must be
					// lowercase: ".xml" matches MAP.XML, but ".XML" matches nothing.
					String lowercaseName = name.toLowerCase();
					for (int i=0; i < filterExtensions.length; i++) {
						if (lowercaseName.endsWith(filterExtensions[i]))
							return true;
					}
					return false;					
				}
			});		
			if (null != filesArray) {
				for (File file : filesArray) {
					fileList.add(file.getName());
				}		
			}
		}
		return fileList;
	}	
	
	/**
	 * Wraps the asset stream for SAX parsing and returns null when the asset cannot be opened. The
	 * stream stays open for the caller to close.
	 */
	public static InputSource OpenAsset(Context ctx, String fileName) {
		AssetManager assets = ctx.getAssets();
		InputStream istr;
		try {
			istr = assets.open(fileName);
		} catch (IOException e) {
			return null;
		}
		return new InputSource(istr);
	}
	
	/**
	 * Same lookup as OpenAsset but hands back the raw stream, which the caller must close.
	 */
	public static InputStream OpenFileAsset(Context ctx, String fileName) {
		AssetManager assets = ctx.getAssets();
		InputStream istr;
		try {
			istr = assets.open(fileName);
		} catch (IOException e) {
			return null;
		}
		return istr;
	} 
	
	public static boolean renameAirspaceMapAirspaceFile(Context ctx, String oldName, String newName) {
		return renameAirspaceFile(ctx, oldName, newName, getAirspaceMapFileFolder());
	}
	
	public static boolean renameAlvoToAirspaceFile(Context ctx, String oldName, String newName) {
		return renameAirspaceFile(ctx, oldName, newName, getAlvoToAirspaceFileFolder());
	}	

	/**
	 * Never overwrites. Returns false when storage is missing (with a Toast), when newName already
	 * exists in folder, or when renameTo fails. Both names are resolved inside the same folder.
	 */
	private static boolean renameAirspaceFile(Context ctx, String oldName, String newName, File folder) {
		boolean success = true;
		if (null == folder) {
			Toast.makeText(ctx, ctx.getString(R.string.err_no_external_storage), Toast.LENGTH_LONG).show(); 
			success = false;
		} else {
			File newFile = new File(folder.getPath(), newName);
			if (!newFile.exists()) {
				File oldFile = new File(folder.getPath(), oldName);
		        if (!oldFile.renameTo(newFile)) {
		           success = false; 
		        }
			} else {
				success = false; 
			}
			
		}
		return success;
	}
	
	/**
	 * Reads the versionName of this app's own package; the result stays empty if the package
	 * lookup fails.
	 */
	public static String getVersion(Context ctx) {
		String version = "";
		try {
			version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} 
		catch (PackageManager.NameNotFoundException e) {}
		return version;
	}

	/**
	 * Backslashes become slashes first, so Windows and Unix paths split the same way.
	 * C:\maps\a.txt gives a.txt, a name with no separator is returned whole, and a trailing
	 * separator gives an empty string.
	 */
	public static String extractFileName(String filePath) {
		if (filePath == null)
			return null;
		char UNIX_SEPARATOR = '/';
		char WINDOWS_SEPARATOR = '\\';
		filePath = filePath.replace(WINDOWS_SEPARATOR, UNIX_SEPARATOR);
		int i = filePath.lastIndexOf(UNIX_SEPARATOR);
		return filePath.substring(i == -1 ? 0 : i + 1, filePath.length());
	}
	
	/**
	 * Reads fileName from the AlvoTo main folder. Returns null when storage is missing (with a
	 * Toast) or the file is absent. The caller must close the byte stream.
	 */
	public static InputSource LoadXMLInputSource(Context ctx, String fileName) {
		File xmlFile = getAlvoToMainFolder();
		if (null == xmlFile) {
			Toast.makeText(ctx, ctx.getString(R.string.err_no_external_storage), Toast.LENGTH_LONG).show();  	
			return null;
		} else {
			// fileName is resolved inside the AlvoTo folder, which getAlvoToMainFolder creates if
			// needed. Any FileNotFoundException, not only a missing file, yields null.
			xmlFile = new File(xmlFile.getPath(), fileName);
			InputSource istr = null;
			try {
			    FileInputStream fin = new FileInputStream(xmlFile); 
			    istr = new InputSource();
			    istr.setByteStream(fin);
			} 
			catch (FileNotFoundException e) {
				return null;
			}
			return istr;
		}
	}
}
