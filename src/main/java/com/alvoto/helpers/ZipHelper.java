/*
 * Writes a folder tree into a zip archive by walking it depth-first and adding one entry per
 * regular file. ZipFolder owns the output streams and deletes the archive file when any step
 * throws. addFolderToZipArchive only writes entries into the stream it is given.
 */
package com.alvoto.helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipHelper
{
    /**
     * Returns false when the target cannot be opened or any entry fails to write. A null or
     * missing source adds nothing, so the result is an empty archive and true.
     */
    public static boolean ZipFolder(File sourcePath, String fileNamePath)
    {
        FileOutputStream output;
        try
        {
            output = new FileOutputStream(fileNamePath);
        }
        catch (FileNotFoundException e)
        {
            return false;
        }
        ZipOutputStream zipFile = new ZipOutputStream(output);
        try
        {
            // A null prefix makes the top entry name the source's own name, so a folder "logs"
            // holding "a.txt" yields the entry "logs/a.txt".
            addFolderToZipArchive(zipFile, sourcePath, null);
            zipFile.flush();
            output.flush();
            zipFile.close();
            output.close();
        }
        catch (Exception e)
        {
            // The incomplete archive is closed and removed.
            try { output.close(); } catch (Exception ignored) { }
            new File(fileNamePath).delete();
            return false;
        }
        return true;
    }


    private static void addFolderToZipArchive(ZipOutputStream aZipOut, File currentBrowsedFilePath, String currentZipEntryName) throws Exception
    {
        if ( (currentBrowsedFilePath != null) && (currentBrowsedFilePath.exists()) )
        {
            String zipEntryName = currentBrowsedFilePath.getName();
            if ( (currentZipEntryName != null) && (currentZipEntryName.length() > 0) )
            {
                zipEntryName = currentZipEntryName + "/" + currentBrowsedFilePath.getName();
            }

            // Directories get no entry of their own, so an empty folder leaves nothing in the
            // archive.
            if (!currentBrowsedFilePath.isDirectory())
            {
                byte[] buff = new byte[1024];
                FileInputStream fin = new FileInputStream(currentBrowsedFilePath);
                try
                {
                    aZipOut.putNextEntry(new ZipEntry(zipEntryName));
                    int bytesRead;
                    while ((bytesRead = fin.read(buff)) > 0)
                    {
                        aZipOut.write(buff, 0, bytesRead);
                    }
                    aZipOut.closeEntry();
                }
                finally
                {
                    fin.close();
                }
            }
            else
            {
                File[] fileList = currentBrowsedFilePath.listFiles();
                for (File aFileInFolder : fileList)
                {
                    addFolderToZipArchive(aZipOut, aFileInFolder, zipEntryName);
                }
            }
        }
    }
}
