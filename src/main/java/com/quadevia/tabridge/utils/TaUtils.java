/*
 * Small static queries about the device and process, each catching its own failures and returning
 * a default. They read screen density, detect particular devices from build strings or an
 * installed class, find the active system WebView package, and find the current process name.
 */
package com.quadevia.tabridge.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.webkit.WebViewCompat;

import java.lang.reflect.Method;

public class TaUtils
{
    public static int getDensityDpi(Context context)
    {
        // Starts at the platform default density, so a failing lookup still returns a usable
        // value.
        int density = DisplayMetrics.DENSITY_DEFAULT;
        try { density = context.getResources().getDisplayMetrics().densityDpi; }
        catch (Exception e) { e.printStackTrace(); }
        return density;
    }

    public static boolean isKindle()
    {
        // Matches fixed markers in the manufacturer and model strings first; the class probe below
        // runs only when none match.
        if(Build.MANUFACTURER.contains("Amazon") ||
            (Build.MODEL.contains("Kindle") && Build.MODEL.contains("Fire")) ||
            Build.MODEL.startsWith("KF")) return true;
        try
        {
            // Finding this messaging class also counts as a match; a linkage failure is treated
            // like its absence.
            Class.forName("com.amazon.device.messaging.ADM");
            return true;
        }
        catch (ClassNotFoundException | LinkageError exception) { return false; }
    }

    /**
     * The match is case-sensitive, so a manufacturer string in another case returns false.
     */
    public static boolean isHuawei() { return Build.MANUFACTURER.contains("Huawei"); }


    @SuppressLint("PrivateApi")
    public static String getSystemWebView(Context context)
    {
        String packageName = "";
        try
        {
            // From API level O the support library reports the current WebView provider; on
            // earlier levels, or when that gives null, a hidden framework method is called by
            // reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                PackageInfo currentPackageProvider = WebViewCompat.getCurrentWebViewPackage(context);
                if (currentPackageProvider != null) return  currentPackageProvider.packageName;
            }

            Class webViewFactoryClass = Class.forName("android.webkit.WebViewFactory");
            Method method = webViewFactoryClass.getMethod("getLoadedPackageInfo");

            PackageInfo packageInfo = (PackageInfo) method.invoke(null);

            if(packageInfo != null) return  packageInfo.packageName;
        }
        catch(Exception e) { e.printStackTrace(); }
        // Empty when neither lookup yields a package or any step throws.
        return packageName;
    }

    /**
     * Scans the running app processes for the one whose pid matches this process and returns its
     * name, or null when the context is null or no entry matches.
     */
    public static String getProcessName(Context context)
    {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Log.d("APP_UTILS", "my pid: " + android.os.Process.myPid());
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses())
        {
            if (process.pid == android.os.Process.myPid())
            {
                Log.d("APP_UTILS", "process name: " + process.processName);
                return process.processName;
            }
        }
        return null;
    }
}
