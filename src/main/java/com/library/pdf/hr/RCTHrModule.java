/*
 * Bridges four React Native calls (clearing, sizing, pausing and resuming) straight to static
 * HrManager methods, and holds no state of its own.
 */
package com.library.pdf.hr;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RCTHrModule extends ReactContextBaseJavaModule {

    public RCTHrModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void clearQueue(){
        HrManager.clearQueue();
    }

    @ReactMethod
    public void setPoolSize(int size){
        HrManager.setPoolSize(size);
    }

    @ReactMethod
    public void pauseQueue() {
        HrManager.pauseQueue();
    }

    @ReactMethod
    public void resumeQueue() {
        HrManager.resumeQueue();
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this exact name, so changing it breaks every
        // caller.
        return "HrModule";
    }
}
