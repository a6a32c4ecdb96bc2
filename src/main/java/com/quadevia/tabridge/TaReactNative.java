/*
 * Builds and caches one ReactNativeHost for the app and decides which JavaScript bundle it loads.
 * Native packages come from asset text files named like packages.txt or packages_x.txt, each line
 * a class name created by reflection. A downloaded bundle path and the app version it belongs to
 * are kept in private shared preferences. The default bundle is used when that path is empty,
 * absent on disk or tied to another version. destroy clears the host and drops the singleton.
 */
package com.quadevia.tabridge;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptExecutorFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TaReactNative {
    private static final String TAG = "TA_RN_LOADER";
    private static final String SP_NAME = "sp_main";
    private static final String SP_BUNDLE_NAME = "bundle_name";
    private static final String SP_BUNDLE_APP_VERSION = "bundle_app_version";
    private static TaReactNative instance;
    private ReactNativeHost mHost;

    private TaReactNative() {
    }

    /**
     * Creates the instance on the first call and returns the same one until destroy resets it to
     * null.
     */
    public static TaReactNative getInstance() {
        if (instance == null) {
            instance = new TaReactNative();

        }
        return instance;
    }

    /**
     * The host is built once; later calls return it and ignore their application and versionName,
     * because the anonymous class captured the first ones.
     */
    public ReactNativeHost getHost(Application application, final String versionName) {
        if (mHost == null) {
            mHost = new ReactNativeHost(application) {
                @Override
                protected List<ReactPackage> getPackages() {
                    List<ReactPackage> packages = new ArrayList<>();
                    try {
                        // An IOException while listing or reading assets is logged and the
                        // packages gathered so far are returned, possibly none.
                        for (String asset : application.getAssets().list("")) {

                            // find() matches anywhere in the name, ignoring case: "packages.txt",
                            // "Packages_extra.TXT" and also "mypackages_v2.txt.bak" all match.
                            if (Pattern.compile("packages(_.*?)?\\.txt", Pattern.CASE_INSENSITIVE).matcher(asset).find()) {
                                Log.d(TAG, "Loading packages from " + asset);
                                BufferedReader reader = null;

                                try {
                                    reader = new BufferedReader(new InputStreamReader(application.getAssets().open(asset)));
                                    String line;

                                    while ((line = reader.readLine()) != null) {
                                        try {
                                            Log.d(TAG, "Adding react package " + line);
                                            // Each line must name a class with a public
                                            // no-argument constructor; a missing or unbuildable
                                            // class, including a blank line, is logged and
                                            // skipped, but a class that is not a ReactPackage
                                            // throws ClassCastException out of getPackages.
                                            packages.add((ReactPackage) Class.forName(line).newInstance());
                                        } catch (IllegalAccessException | InstantiationException | ClassNotFoundException e) {
                                            Log.w(TAG, e.getMessage());
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (reader != null) {
                                        try {
                                            reader.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return packages;
                }

                @Override
                protected String getJSBundleFile() {
                    String bundleName = getBundleName(application.getApplicationContext(), versionName);
                    if (bundleName == null || bundleName.isEmpty()) {
                        Log.d(TAG, "Use default bundle");
                        return super.getJSBundleFile();
                    }
                    Log.d(TAG, "Use bundle " + bundleName);

                    return bundleName;
                }

                @Override
                protected JavaScriptExecutorFactory getJavaScriptExecutorFactory() {
                    return super.getJavaScriptExecutorFactory();
                }

                @Override
                protected String getJSMainModuleName() {
                    return "index";
                }

                @Override
                public boolean getUseDeveloperSupport() {
                    // Developer support is always off, so the host runs from a bundle file or
                    // asset rather than a packager.
                    return false;
                }
            };
        }
        return mHost;
    }

    /**
     * Returns the stored path only if the file exists and, when versionName is given, the stored
     * version equals it. Example: stored version "1.2" with versionName "1.3" clears the stored
     * name and returns null.
     */
    private String getBundleName(Context context, String versionName) {
        if (versionName == null) {
            String bundleName = getBundleName(context);
            // An unset name reads back as the empty string, which names no existing file, so null
            // follows.
            if (new File(bundleName).exists()) {
                return bundleName;
            }
            return null;
        }

        String bundleVersion = getBundleVersion(context);
        if (!versionName.equals(bundleVersion)) {
            // Clearing the name means a bundle saved for an earlier app version is not picked up
            // again, even if setBundleVersion later stores a matching version.
            setBundleName(context, "");
            return null;
        }

        String bundleName = getBundleName(context);
        if (new File(bundleName).exists()) {
            return bundleName;
        }

        return null;

    }

    public static String getBundleName(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return preferences.getString(SP_BUNDLE_NAME, "");
    }

    public static String getBundleVersion(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return preferences.getString(SP_BUNDLE_APP_VERSION, "");
    }

    /**
     * apply() writes to disk asynchronously but updates the in-memory value at once, so a
     * getBundleName call that follows in this process sees it.
     */
    public static void setBundleName(Context context, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(SP_BUNDLE_NAME, value);
        editor.apply();
    }

    public static void setBundleVersion(Context context, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(SP_BUNDLE_APP_VERSION, value);
        editor.apply();
    }

    /**
     * clear() tears down the host's React instance manager. A later getInstance().getHost builds a
     * new host, which reads the package list and the bundle settings again.
     */
    public static void destroy() {
        if (getInstance().mHost != null) {
            getInstance().mHost.clear();
            getInstance().mHost = null;
        }
        instance = null;
    }
}
