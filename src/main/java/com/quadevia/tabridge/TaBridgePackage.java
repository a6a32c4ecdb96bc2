/*
 * Exposes ActivityStarterModule and NotificationsModule to React Native, with no view managers.
 */
package com.quadevia.tabridge;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.quadevia.tabridge.modules.ActivityStarterModule;
import com.quadevia.tabridge.modules.NotificationsModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TaBridgePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Arrays.asList gives a fixed-size list. Each call creates new module instances bound to
        // the given context.
        return Arrays.asList(new ActivityStarterModule(reactContext), new NotificationsModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The immutable empty list means this package contributes no native UI components.
        return Collections.emptyList();
    }
}
