/*
 * Static helpers over java.io.File paths: an existence check, recursive emptying of a folder,
 * extension extraction, and a recursive walk that collects regular files into a caller's list.
 * clearFolder deletes contents depth-first but leaves the folder at path itself in place, and
 * deleteFolder just delegates to it. scanFolder logs each visited path under the tag FILE_UTILS.
 */
package com.quadevia.tabridge.utils;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TaFile
{
    // check if path exists
    public static boolean exists(String path)
    {
        File checkFile = new File(path);
        return checkFile.exists();
    }

    // delete folder content
    public static boolean deleteFolder(String path)
    {
        return TaFile.clearFolder(path);
    }

    // clear folder
    public static boolean clearFolder(String path)
    {
        try
        {
            File file = new File(path);
            if(file.isFile())
            {
                file.delete();
            }
            else
            {
                // recurse for subdir
                File[] files = file.listFiles();
                if(files != null && files.length > 0)
                {
                    for(File f: files)
                    {
                        // A subdirectory is emptied before its own delete, because File.delete
                        // fails on a non-empty directory; delete results are ignored, so true only
                        // means no exception was thrown.
                        if (!f.isFile()) clearFolder(f.getPath());
                        f.delete();
                    }
                }
            }
            return true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    // get extension
    public static String getExtension(String path)
    {
        String extension = "";

        int i = path.lastIndexOf('.');
        // The extension counts only if its dot follows the last separator of either style:
        // "a/b.tar.gz" gives "gz", "dir.v2/readme" gives "" (dot at 3, separator at 6).
        int p = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));

        if (i > p) extension = path.substring(i + 1);
        return extension;
    }

    public static void scanFolder(File dir, List<File> filelist)
    {
        try
        {
            // A list created here is never returned, so callers must pass their own list to see
            // the collected files.
            if (filelist == null) filelist = new ArrayList<>();

            // if not null
            if (dir != null)
            {
                if (dir.isDirectory())
                {
                    Log.d("FILE_UTILS", dir.getPath());
                    File[] files = dir.listFiles();
                    if (files != null) for (File f : files) scanFolder(f, filelist);
                }
                else
                {
                    // add file to list
                    filelist.add(dir);
                    Log.d("FILE_UTILS", dir.getPath());
                }
            }
            else Log.d("FILE_UTILS", "file is null");
        }
        catch (Exception e)
        {
            // The exception is swallowed; files already added stay in the list.
            if (dir != null) Log.d("FILE_UTILS", "something went wrong with: " + dir.toString());
        }
    }
}
