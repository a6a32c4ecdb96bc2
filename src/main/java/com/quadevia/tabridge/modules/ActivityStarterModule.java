/*
 * React Native module named ActivityStarter that exposes host-app services to JavaScript through
 * promise-returning methods. Most calls either delegate to the optional listener given through
 * setListener or read Android resources, settings and files directly. Without a listener, the
 * handler methods resolve false, initializeGlobals falls back to build-config reflection, and
 * restartReactContext rejects. View-related calls queue work on the UIManagerModule so it runs
 * with access to the native view hierarchy.
 */
package com.quadevia.tabridge.modules;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.UIManagerModule;
import com.quadevia.tabridge.TaReactNative;
import com.quadevia.tabridge.hacks.CustomNativeProps;
import com.quadevia.tabridge.hacks.CustomTouch;
import com.quadevia.tabridge.listeners.ActivityStarterModuleListener;
import com.quadevia.tabridge.utils.TaAssets;
import com.quadevia.tabridge.utils.TaFile;
import com.quadevia.tabridge.utils.TaReflection;
import com.quadevia.tabridge.utils.TaUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

@ReactModule(name = "ActivityStarter")
public class ActivityStarterModule extends ReactContextBaseJavaModule {

    /**
     * Null until setListener is called; every method that uses it checks for null first, so the
     * module still answers without a host listener.
     */
    private ActivityStarterModuleListener listener;

    public void setListener(ActivityStarterModuleListener listener) {
        this.listener = listener;
    }

    public ActivityStarterModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ActivityStarter";
    }

    /**
     * Rejects unconditionally, whatever the props, so a JavaScript caller always gets a failed
     * promise.
     */
    @ReactMethod
    public void startNewsmemory(ReadableMap props, Promise promise) {
        promise.reject(new NullPointerException("NewsMemory was removed"));
    }

    /**
     * Same unconditional rejection as startNewsmemory.
     */
    @ReactMethod
    public void closeNativeNewsMemory(Promise promise) {
        promise.reject(new NullPointerException("NewsMemory was removed"));
    }

    @ReactMethod
    public void initializeGlobals(Promise promise) {
        if(listener != null){
            // Listener props are used as-is; no build-config values are merged into them.
            promise.resolve(Arguments.fromBundle(listener.getInitProps()));
        } else {
            Bundle bundle = TaReflection.getBuildConfigProps();
            // putAll runs after the build-config read, so an optional prop with the same key
            // overrides the build-config value.
            bundle.putAll(TaReflection.getOptionalConfigProps());
            promise.resolve(Arguments.fromBundle(bundle));
        }
    }

    /**
     * The answer is carried by resolve versus reject rather than a boolean, so JavaScript has to
     * read a rejection as "not a Kindle", not as an error.
     */
    @ReactMethod
    public void isKindle(Promise promise) {
        if (TaUtils.isKindle()) {
            promise.resolve("Is kindle");
        } else {
            promise.reject(getName(), "Is not kindle");
        }
    }

    @ReactMethod
    public void saveBundleName(String bundleName, String bundleAppVersion, Promise promise) {
        try {
            ReactApplicationContext context = getReactApplicationContext();
            // Resolves an empty map on success; if setBundleName throws, the version is never
            // saved and the promise rejects.
            TaReactNative.setBundleName(context, bundleName);
            TaReactNative.setBundleVersion(context, bundleAppVersion);
            promise.resolve(Arguments.createMap());
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getBundleName(Promise promise) {
        try {
            ReactApplicationContext context = getReactApplicationContext();
            String bundleName = TaReactNative.getBundleName(context);
            String bundleAppVersion = TaReactNative.getBundleVersion(context);
            WritableMap bundle = Arguments.createMap();

            // Keys match what saveBundleName stored, so JavaScript reads back the same pair it
            // wrote.
            bundle.putString("bundleName", bundleName);
            bundle.putString("bundleAppVersion", bundleAppVersion);
            promise.resolve(bundle);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void restartReactContext(Promise promise){
        try {
            if(listener != null) {
                // The promise resolves as soon as onReload returns; without a listener there is
                // nothing to reload, so it rejects with a bare NullPointerException.
                listener.onReload();
                promise.resolve(Arguments.createMap());
            } else {
                promise.reject(new NullPointerException());
            }
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void isActionModeVisible(Promise promise){
        try {
            WritableMap map = Arguments.createMap();
            if(listener != null) {
                // Always resolves a map of the form {result: boolean}; no listener means false.
                map.putBoolean("result", listener.isActionModeVisible());
            } else {
                map.putBoolean("result", false);
            }
            promise.resolve(map);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getBase64FromRes(String avatar, Promise promise) {
        try {
            // getIdentifier returns 0 for an unknown drawable name; any failure from decoding or
            // compressing that id ends in the catch below and rejects the promise.
            int res_drawable_id = getReactApplicationContext().getResources().getIdentifier(avatar, "drawable", getReactApplicationContext().getPackageName());
            Bitmap image = BitmapFactory.decodeResource(getReactApplicationContext().getResources(), res_drawable_id);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the output.
            image.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] b = baos.toByteArray();
            // NO_WRAP keeps the encoded string on one line with no line breaks.
            String encodedImage = Base64.encodeToString(b, Base64.NO_WRAP);
            Log.d("BASE64", encodedImage);
            promise.resolve(encodedImage);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    @ReactMethod
    public void assetsCopy(String folder, String path, Promise promise){
        try {
            ReactApplicationContext context = getReactApplicationContext();
            // The copy runs only when path/folder is absent, so an existing folder is never
            // refreshed; for folder "www" and path "/data/x" the check is on "/data/x/www".
            if (!TaFile.exists(path + File.separator + folder)) {
                TaAssets.copyFileOrDir(context, folder, path);
            }
            promise.resolve("done");
        } catch (Exception e){
            // Deleting the target on failure keeps a half-finished copy from passing the existence
            // check on the next call, which would otherwise skip the copy.
            TaFile.deleteFolder(path + File.separator + folder);
            e.printStackTrace();
            promise.reject(e);
        }
    }

    @ReactMethod
    public void isOrientationLocked(Promise promise){
        try {
            WritableMap map = Arguments.createMap();
            // ACCELEROMETER_ROTATION is 0 when auto-rotate is off, and 0 is also the default when
            // the setting is missing, so a missing setting reads as locked.
            map.putBoolean("locked", Settings.System.getInt(getReactApplicationContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0);
            // Anything other than landscape, including an undefined orientation, is reported as
            // PORTRAIT.
            map.putString("orientation", getReactApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "LANDSCAPE" : "PORTRAIT");
            promise.resolve(map);
        } catch (Exception e){
            promise.reject(e);
        }
    }

    @ReactMethod
    public void dispatchTap(final int reactTag, final float x, final float y, final Promise promise) {
        try {
            // A missing UIManagerModule surfaces as a NullPointerException on the next line and is
            // caught by the outer handler.
            UIManagerModule uiManager = getReactApplicationContext().getNativeModule(UIManagerModule.class);
            uiManager.addUIBlock(nativeViewHierarchyManager -> {
                try {
                    // The promise settles only inside this block, so JavaScript waits until the UI
                    // block has actually run.
                    final View view = nativeViewHierarchyManager.resolveView(reactTag);
                    // Synthesizes a short tap at (x, y) in the view's own coordinates: the down
                    // event spans now to now+50 ms and the up event now+100 to now+150 ms.
                    MotionEvent downEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis() + 50, MotionEvent.ACTION_DOWN, x, y, 0);
                    view.dispatchTouchEvent(downEvent);

                    MotionEvent upEvent = MotionEvent.obtain(SystemClock.uptimeMillis() + 100,
                            SystemClock.uptimeMillis() + 150, MotionEvent.ACTION_UP, x, y, 0);
                    view.dispatchTouchEvent(upEvent);
                    promise.resolve("dispatched");
                } catch(Exception e) {
                    e.printStackTrace();
                    promise.reject(e);
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    @ReactMethod
    public void setCustomNativeProps(final ReadableMap props, Promise promise){
        UIManagerModule uiManager = getReactApplicationContext().getNativeModule(UIManagerModule.class);
        if(uiManager != null){
            // The promise is handed to CustomNativeProps, so this method settles it itself only
            // when the UIManager is missing.
            uiManager.addUIBlock(new CustomNativeProps(props, promise));
        } else {
            promise.reject(new Exception("UIManager is null"));
        }
    }

    @ReactMethod
    public void setCustomOnTouch(final ReadableMap props, Promise promise){
        UIManagerModule uiManager = getReactApplicationContext().getNativeModule(UIManagerModule.class);
        if (uiManager != null) {
            // As with setCustomNativeProps, the promise passes to CustomTouch and is rejected here
            // only when the UIManager is missing.
            uiManager.addUIBlock(new CustomTouch(props, promise));
        } else {
            promise.reject(new Exception("UIManager is null"));
        }
    }

    @ReactMethod
    public void onClose(Promise promise){
        // Never rejects: a missing listener and a throwing handler both resolve false, so
        // JavaScript cannot tell a failure from "not handled".
        boolean isHandled = false;
        try {
            if (listener != null) {
                isHandled = listener.handleClose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        promise.resolve(isHandled);
    }

    @ReactMethod
    public void willOpenURL(String url, Promise promise){
        boolean isHandled = false;
        try {
            if (listener != null) {
                // Same never-reject pattern as onClose; the URL is passed through unchanged.
                isHandled = listener.handleOpenUrl(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        promise.resolve(isHandled);
    }

    @ReactMethod
    public void onTrackAction(ReadableMap trackData, Promise promise){
        boolean isHandled = false;
        try {
            if (listener != null) {
                // The ReadableMap is converted to a Bundle because the listener interface works
                // with Android bundles.
                isHandled = listener.handleTrackAction(Arguments.toBundle(trackData));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        promise.resolve(isHandled);
    }

    @ReactMethod
    public void onTokenExpired(Promise promise){
        boolean isHandled = false;
        try {
            if (listener != null) {
                // Same never-reject pattern as onClose.
                isHandled = listener.handleTokenExpired();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        promise.resolve(isHandled);
    }

}
