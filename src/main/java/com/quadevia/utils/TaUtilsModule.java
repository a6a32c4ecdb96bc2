/*
 * Exposes a React Native module named TaUtils with one promise-based method that tells JavaScript
 * whether the display looks like an e-ink screen. The test is whether the default display reports
 * a refresh rate of 10 Hz or lower.
 */
package com.quadevia.utils;

import android.content.Context;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = TaUtilsModule.NAME)
public class TaUtilsModule extends ReactContextBaseJavaModule {
    /**
     * JavaScript finds the module by this string, which getName returns.
     */
    public static final String NAME = "TaUtils";

    public TaUtilsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @NonNull
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void isEInk(Promise promise) {
        try {
            WindowManager windowManager = (WindowManager) this.getReactApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            // A 60 Hz panel resolves false, a 5 Hz display resolves true, and exactly 10.0 also
            // resolves true.
            promise.resolve(windowManager.getDefaultDisplay().getRefreshRate() <= 10.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
