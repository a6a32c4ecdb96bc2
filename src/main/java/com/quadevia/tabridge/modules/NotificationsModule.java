/*
 * React Native module named Notifications that forwards display, removal and channel-setup
 * requests from JavaScript to NotificationHelper, passing the promise along with each request.
 * Only a NullPointerException thrown synchronously is caught here and turned into a rejection. The
 * private parsers turn an Intent into a map of action, notification and optional results, trying
 * the remote FCM shape first, detected by google.message_id, and the local shape second, detected
 * by notificationId.
 */
package com.quadevia.tabridge.modules;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.RemoteInput;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.quadevia.tabridge.helpers.NotificationHelper;

@ReactModule(name = "Notifications")
public class NotificationsModule extends ReactContextBaseJavaModule {

    @Override
    public String getName() {
        return "Notifications";
    }

    public NotificationsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void removeDeliveredNotification(String notificationId, Promise promise) {
        try {
            NotificationHelper.removeDeliveredNotification(getReactApplicationContext(), notificationId, promise);
        } catch (NullPointerException e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void displayNotification(ReadableMap data, Promise promise) {
        try {
            NotificationHelper.displayNotification(getReactApplicationContext(), data, promise);
        } catch (NullPointerException e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void createChannel(ReadableMap channel, Promise promise) {
        try {
            // Notification channels exist only from Android 8.0 (API 26); older systems reject
            // instead of calling the helper.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationHelper.setupChannel(getReactApplicationContext(), channel, promise);
            } else {
                promise.reject(new Exception("unsupported by system"));
            }
        } catch (NullPointerException e) {
            promise.reject(e);
        }
    }

    private WritableMap parseIntentForNotification(Intent intent) {
        // Remote wins: an intent carrying both google.message_id and notificationId is parsed as
        // remote. The result is null when neither key is present.
        WritableMap result = parseIntentForRemoteNotification(intent);
        if (result == null) {
            result = parseIntentForLocalNotification(intent);
        }
        return result;
    }

    private WritableMap parseIntentForLocalNotification(Intent intent) {
        Bundle extras = intent.getExtras();
        // An intent without extras or without notificationId is not treated as a local
        // notification.
        if (extras == null || !intent.hasExtra("notificationId")) {
            return null;
        }

        // extract the extras from the intent
        WritableMap notification = Arguments.makeNativeMap(intent.getExtras());
        WritableMap formattedNotification = Arguments.createMap();
        formattedNotification.putString("action", intent.getAction());
        formattedNotification.putMap("notification", notification);

        // Inline reply text typed into a notification action arrives as RemoteInput results; they
        // are attached under results only when present.
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            WritableMap results = Arguments.makeNativeMap(remoteInput);
            formattedNotification.putMap("results", results);
        }

        return formattedNotification;
    }

    private WritableMap parseIntentForRemoteNotification(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null || !intent.hasExtra("google.message_id")) {
            return null;
        }

        WritableMap notification = Arguments.createMap();
        WritableMap data = Arguments.createMap();
        // copy the payload, skipping the FCM transport keys
        for (String key : extras.keySet()) {
            if (key.equals("google.message_id")) {
                // The message id is stored as notificationId, so local and remote results expose
                // the same key.
                notification.putString("notificationId", extras.getString(key));
            } else if (!key.equals("collapse_key") && !key.equals("from") && !key.equals("google.sent_time")
                    && !key.equals("google.ttl") && !key.equals("_fbSourceApplicationHasBeenSet")) {
                // Values are read with getString, so an extra that is not a String comes through
                // as null in data.
                data.putString(key, extras.getString(key));
            }
        }
        notification.putMap("data", data);

        WritableMap formattedNotification = Arguments.createMap();
        formattedNotification.putString("action", intent.getAction());
        formattedNotification.putMap("notification", notification);

        return formattedNotification;
    }

    private WritableMap parseNotificationBundle(Bundle bundle) {
        // Converts the bundle directly, without the action and notification wrapper that the
        // intent parsers add.
        return Arguments.makeNativeMap(bundle);
    }

}
