/*
 * Static helpers behind promise-based JavaScript calls: creating a notification channel once per
 * id, cancelling a delivered notification, and passing a display request to NotificationTask. The
 * first two settle the promise themselves, while display hands it to the task.
 */
package com.quadevia.tabridge.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.quadevia.tabridge.tasks.NotificationTask;

public class NotificationHelper {

    private static final String TAG = "Notification";


    /**
     * Rejects on a null config or a missing "id"; otherwise reads name, description and an
     * optional importance, which defaults to IMPORTANCE_DEFAULT. If a channel with that id already
     * exists, it is left untouched and the promise resolves with "<id> already exists", so new
     * settings in config are not applied.
     */
    public static void setupChannel(ReactApplicationContext context, ReadableMap config, Promise promise) {

        Log.d(TAG, "setup channel...");

        if (config == null) {
            Log.d(TAG, "config is null");
            promise.reject(new Exception("configuration mustn't be empty"));
            return;
        }

        if (!config.hasKey("id")) {
            Log.d(TAG, "missing channel id");
            promise.reject(new Exception("missing id"));
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = config.getString("id");
        String channelName = config.getString("name");
        String description = config.getString("description");
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        if (config.hasKey("importance")) {
            importance = config.getInt("importance");
        }

        Log.d(TAG, "channel id: " + channelId);
        Log.d(TAG, "channel name: " + channelName);
        Log.d(TAG, "channel description: " + description);
        Log.d(TAG, "channel importance: " + importance);

        if (notificationManager.getNotificationChannel(channelId) == null) {
            try {
                NotificationChannel notificationChannel = new NotificationChannel(channelId,
                        channelName, importance);
                notificationChannel.enableLights(true);
                notificationChannel.setShowBadge(true);
                // Vibration follows importance: IMPORTANCE_NONE or IMPORTANCE_MIN gives none,
                // while IMPORTANCE_LOW (2) or higher vibrates. With no importance key, the default
                // of 3 vibrates.
                notificationChannel.enableVibration(importance >= NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setDescription(description);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(notificationChannel);
                promise.resolve("created: " + channelId);
                Log.d(TAG, "channel created");
            } catch (Exception e) {
                // Any failure while building or registering the channel rejects the promise
                // instead of throwing.
                promise.reject(e);
            }
        } else {
            Log.d(TAG, "channel already exists");
            promise.resolve(channelId + " already exists");
        }
    }

    public static void removeDeliveredNotification(ReactApplicationContext context, String notificationId, Promise promise) {
        try {
            Log.d(TAG, "remove notification id: " + notificationId);
            NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The string id becomes the int id through String.hashCode(), with no tag, so only a
            // notification posted under that same int is removed; for example, "abc" becomes
            // 96354. A null id throws, and the promise is rejected.
            notificationManager.cancel(notificationId.hashCode());
            promise.resolve(null);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    public static void displayNotification(ReactApplicationContext context, ReadableMap data, Promise promise) {
        if (data != null) {
            Log.d(TAG, "display notification: " + data);
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The promise goes to the task; this method only logs and starts the task with the
        // context, and never settles the promise itself.
        new NotificationTask(notificationManager, Arguments.toBundle(data), promise).execute(context);
    }

}
