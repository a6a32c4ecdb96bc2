/*
 * Reaches optional classes by name at run time, so the bridge runs whether or not the app or a
 * library provides them. Missing classes or members are caught and logged, and the method then
 * falls back: it builds a plain root view, returns an empty string for a build field, or does
 * nothing. Three methods read the host app's BuildConfig fields through getBuildField; two of them
 * pack those values into Bundles under fixed keys.
 */
package com.quadevia.tabridge.utils;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.quadevia.tabridge.TaApplication;
import com.quadevia.tabridge.TaReactNative;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class TaReflection
{
    private static final String TAG = "TA_REFLECTION";

    /**
     * Builds a dynamic proxy for the share library's application interface whose
     * getFileProviderAuthority answers with the application's authority; any other call, or a
     * failure, returns an empty string. If the library is absent, only a warning is logged.
     */
    public static void addShareInterface(final TaApplication application) {
        try {
            final Class<?> shareClass = Class.forName("cl.json.ShareApplication");
            final InvocationHandler handler = (proxy, method, args) -> {
                try {
                    if (method.getName().equals("getFileProviderAuthority")) {
                        return application.getFileProviderAuthority();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            };
            Proxy.newProxyInstance(shareClass.getClassLoader(), new Class[]{shareClass}, handler);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, e.getMessage());
        }
    }

    public static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager)
    {
        try
        {
            // The helper class is looked up by name and its static initializeFlipper(Context,
            // ReactInstanceManager) is invoked with a null receiver; any lookup or invocation
            // failure is only logged.
            Class<?> flipperClass = Class.forName("com.quadevia.tabridge.ReactNativeFlipper");
            Method init = flipperClass.getMethod("initializeFlipper", new Class[]{Context.class, ReactInstanceManager.class });
            init.invoke(null, context, reactInstanceManager);
        }
        catch(ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | AssertionError e)
        {
            Log.w(TAG, e);
        }
    }

    /**
     * rootViewPath should name a ReactRootView subclass with a public constructor taking a
     * Context; if that class or constructor cannot be found or called, a plain ReactRootView is
     * built instead.
     */
    public static ReactRootView initRootView(String rootViewPath, Context context)
    {
        ReactRootView view;

        try
        {
            Class<?> rootViewClass = Class.forName(rootViewPath);
            Constructor<?> constructor = rootViewClass.getConstructor(Context.class);
            view = (ReactRootView) constructor.newInstance(context);
        }
        catch(IllegalAccessException | InstantiationException | ClassNotFoundException | NoSuchMethodException | InvocationTargetException e)
        {
            Log.w(TAG, e);
            view = new ReactRootView(context);
        }
        return view;
    }

    /**
     * Reads a public static String field from the app's generated BuildConfig class and returns an
     * empty string when the class or field cannot be read.
     */
    private static String getBuildField(String field)
    {
        String value = "";
        try
        {
            Class<?> buildConfigClass = Class.forName("com.rennotra.BuildConfig");
            Field buildField = buildConfigClass.getField(field);
            value = (String) buildField.get(null);
        }
        catch (NoSuchFieldException | ClassNotFoundException | IllegalAccessException e)
        {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Collects the core build settings; a key gets an empty string when its field is missing.
     */
    public static Bundle getBuildConfigProps()
    {
        Bundle props = new Bundle();
        props.putString("pSetup", getBuildField("PSETUP"));
        props.putString("machine", getBuildField("SERVER"));
        props.putString("language", getBuildField("LOCALE"));
        props.putString("appVersionName", getBuildField("APP_VERSION_NAME"));
        props.putString("appVersionCode", getBuildField("APP_VERSION_CODE"));
        props.putString("androidAppId", getBuildField("ANDROID_APP_ID"));
        props.putString("appName", getBuildField("APP_NAME"));
        Log.d(TAG,props.toString());
        return props;
    }

    /**
     * Collects optional settings the same way; isAddon is always false here.
     */
    public static Bundle getOptionalConfigProps()
    {
        Bundle props = new Bundle();
        props.putString("splashBgColor", getBuildField("SPLASH_BGCOLOR"));
        props.putString("loadingColor", getBuildField("LOADING_COLOR"));
        props.putString("androidUrlSchema", getBuildField("ANDROID_UNIVERSAL_SCHEMA"));
        props.putString("universalLinks", getBuildField("UNIVERSAL_LINKS"));
        props.putString("androidVersionName", getBuildField("ANDROID_VERSION_NAME"));
        props.putString("iosIapSharedSecret", getBuildField("IOS_IAP_SHARED_SECRET"));
        props.putString("pushService", getBuildField("PUSH_SERVICE"));
        props.putString("pushChannel", getBuildField("PUSH_CHANNEL"));
        props.putString("pushChannelSilent", getBuildField("PUSH_CHANNEL_SILENT"));
        props.putString("hcmAppId", getBuildField("HUAWEI_APP_ID"));
        props.putString("oneSignalAppId", getBuildField("ONE_SIGNAL_APP_ID"));
        props.putString("masAppId", getBuildField("MAS_APP_ID"));
        props.putString("facebookAppId", getBuildField("FACEBOOK_APP_ID"));
        props.putString("apiKey", getBuildField("API_KEY"));
        props.putBoolean("isAddon", false);
        // Only the exact string "1" enables debugMode; a missing field reads as "" and gives
        // false.
        props.putBoolean("debugMode", getBuildField("DEBUG_MODE").equals("1"));
        Log.d(TAG,props.toString());

        return props;
    }

    public static ReactInstanceManager getReactInstanceManager(ReactApplicationContext context)
    {
        // The app's version name is passed to the host lookup along with the application context.
        String version = getBuildField("ANDROID_VERSION_NAME");
        return TaReactNative.getInstance()
                .getHost((Application) context.getApplicationContext(), version)
                .getReactInstanceManager();
    }
}
