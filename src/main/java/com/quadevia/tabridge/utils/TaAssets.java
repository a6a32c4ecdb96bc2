/*
 * Copies Android bundled assets into a filesystem directory, walking asset folders recursively.
 * copyFileOrDir treats an asset path whose list is empty as a file and hands it to copyFile.
 * Otherwise it creates the matching directory and recurses on each child, with asset-relative
 * paths. copyFile streams the bytes and rethrows any failure only after both streams are closed.
 */
package com.quadevia.tabridge.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TaAssets
{
    // copy an asset file or folder (recursively) into copiedPath
    public static void copyFileOrDir(Context context, String path, String copiedPath) throws Exception
    {
        String assets[] = context.getAssets().list(path);
        if(assets.length == 0) copyFile(context, path, copiedPath);
        else
        {
            // The destination mirrors the asset path, e.g. path "fonts/a" with copiedPath
            // "/data/x" gives "/data/x/fonts/a".
            String fullPath = copiedPath + "/" + path;
            File dir = new File(fullPath);
            // mkdir makes one level only; the recursion creates each parent before its children,
            // so copiedPath itself must already exist.
            if (!dir.exists()) dir.mkdir();
            for (int i = 0; i < assets.length; ++i) copyFileOrDir(context, path + "/" + assets[i], copiedPath);
        }
    }

    private static void copyFile(Context context, String filename, String copiedPath) throws Exception
    {
        InputStream in = null;
        OutputStream out = null;
        // The failure is held here so both streams get closed in finally before it is rethrown.
        Exception exception = null;
        try
        {
            AssetManager assetManager = context.getAssets();
            in = assetManager.open(filename);
            String path = copiedPath + "/" + filename;
            out = new FileOutputStream(path);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
        }
        catch(Exception e)
        {
            exception = e;
        }
        finally
        {
            if(in != null)
            {
                try { in.close(); } catch (IOException e) { e.printStackTrace(); }
            }
            if(out != null)
            {
                try { out.flush(); out.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }
        if(exception != null) throw exception;
    }
}
