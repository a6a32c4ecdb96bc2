/*
 * Turns four app-defined broadcast actions into React Native device events for JavaScript.
 * onReceive picks a send method by action, and that method converts the "data" bundle extra into a
 * WritableMap. sendEvent then emits the map by name through the current React context of the
 * ReactInstanceManager passed at construction. When that manager or its context is null, the event
 * is dropped without error.
 */
package com.quadevia.tabridge.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class TaReceiver extends BroadcastReceiver {

    /**
     * Action strings must match exactly what senders put in their intents, and each one is also a
     * case label in onReceive.
     */
    public static final String BROADCAST_ON_NEW_INTENT = "com.rennotra." +
            "newsmemory.onnewintent";
    public static final String BROADCAST_ON_KEY_PRESS_DOWN = "com.rennotra." +
            "onkeyboardpress.down";
    public static final String BROADCAST_ON_KEY_PRESS_UP = "com.rennotra." +
            "onkeyboardpress.up";
    public static final String BROADCAST_ON_USER_INTERACT = "com.rennotra." +
            "onuserinteract";

    /**
     * Every action except user interaction reads its payload from a Bundle extra stored under this
     * key.
     */
    public static final String BUNDLE_EXTRA = "data";

    /**
     * Lists the same four actions that onReceive handles, so a receiver registered with this
     * filter gets no action it would ignore.
     */
    public static IntentFilter getBroadcastFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ON_NEW_INTENT);
        filter.addAction(BROADCAST_ON_KEY_PRESS_DOWN);
        filter.addAction(BROADCAST_ON_KEY_PRESS_UP);
        filter.addAction(BROADCAST_ON_USER_INTERACT);
        return filter;
    }

    /**
     * sendEvent asks this manager for its current React context on every event, so it uses
     * whatever context exists when the broadcast arrives.
     */
    private ReactInstanceManager instanceManager;

    public TaReceiver(ReactInstanceManager instanceManager) {
        this.instanceManager = instanceManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // An intent with no action, or with an action not listed here, falls through and nothing
        // is emitted.
        if (action != null) {
            switch (action) {
                case BROADCAST_ON_NEW_INTENT:
                    sendOnNewIntent(intent.getBundleExtra(BUNDLE_EXTRA));
                    break;
                case BROADCAST_ON_KEY_PRESS_DOWN:
                    sendOnKeyPressDown(intent.getBundleExtra(BUNDLE_EXTRA));
                    break;
                case BROADCAST_ON_KEY_PRESS_UP:
                    sendOnKeyPressUp(intent.getBundleExtra(BUNDLE_EXTRA));
                    break;
                case BROADCAST_ON_USER_INTERACT:
                    sendOnUserInteract();
                    break;
            }
        }
    }

    public void sendOnKeyPressDown(Bundle bundle) {
        WritableMap data;
        try {
            // A NullPointerException during conversion is replaced by an empty map, so JavaScript
            // still gets onKeyDown with no fields; the key-up and new-intent senders do the same.
            data = Arguments.fromBundle(bundle);
        } catch (NullPointerException e) {
            data = Arguments.createMap();
        }
        sendEvent(instanceManager, "onKeyDown", data);
    }

    /**
     * Carries no payload; JavaScript receives an empty map.
     */
    public void sendOnUserInteract() {
        sendEvent(instanceManager, "onUserInteract", Arguments.createMap());
    }

    public void sendOnKeyPressUp(Bundle bundle) {
        WritableMap data;
        try {
            data = Arguments.fromBundle(bundle);
        } catch (NullPointerException e) {
            data = Arguments.createMap();
        }
        sendEvent(instanceManager, "onKeyUp", data);
    }

    public void sendOnNewIntent(Bundle bundle) {
        WritableMap data;
        try {
            data = Arguments.fromBundle(bundle);
        } catch (NullPointerException e) {
            data = Arguments.createMap();
        }
        sendEvent(instanceManager, "onNewIntent", data);
    }

    /**
     * Null data is swapped for an empty map before emitting. Any exception from the lookup or the
     * emit is printed and swallowed, so a failed delivery never escapes onReceive.
     */
    private void sendEvent(ReactInstanceManager manager,
                           String event,
                           WritableMap data) {
        try {
            if (manager != null) {
                if (manager.getCurrentReactContext() != null) {
                    WritableMap dataToSend;
                    if (data == null) {
                        dataToSend = Arguments.createMap();
                    } else {
                        dataToSend = data;
                    }
                    manager
                            .getCurrentReactContext()
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit(event, dataToSend);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
