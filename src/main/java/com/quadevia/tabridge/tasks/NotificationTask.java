/*
 * Builds and posts one local notification on a background thread from a bundle of message fields,
 * then settles the optional React promise. The task runs with a React context as its first
 * argument. doInBackground reads the channel, title, body, subtitle, sound and extras from the
 * bundle, adds the launcher icon and a tap intent that opens a splash activity, and posts through
 * the injected NotificationManager. The message id's hash is both the notification id and the
 * pending-intent request code, so a repeated id replaces the earlier notification and its tap
 * extras.
 */
package com.quadevia.tabridge.tasks;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.quadevia.tabridge.R;

public class NotificationTask extends AsyncTask<ReactContext, Void, Void> {
    private final static String TAG = "NotificationTask";

    /**
     * Message fields keyed by name; a missing "message_id" makes hashCode throw, and the outer
     * catch then rejects the promise.
     */
    private final Bundle notification;
    /**
     * May be null, so every resolve and reject below is guarded.
     */
    private final Promise promise;
    private final NotificationManager notificationManager;

    public NotificationTask(NotificationManager notificationManager, Bundle notification, Promise promise) {
        this.promise = promise;
        this.notification = notification;
        this.notificationManager = notificationManager;
    }

    @Override
    protected Void doInBackground(ReactContext... contexts) {
        try {// Generate a notification
            // Only the first context is used; executing with no argument throws here and ends in
            // the outer catch's rejection.
            ReactContext context = contexts[0];
            if (context == null) {
                if (this.promise != null) this.promise.reject("notification/display_notification_error", "Could not find main activity class");
                return null;
            }
            String messageId = this.notification.getString("message_id");
            Log.d(TAG, "ID: " + messageId);
            NotificationCompat.Builder builder = null;
            try {
                String channelId = this.notification.getString("channelId");
                // A failure while creating the builder is swallowed so the null check below can
                // reject with its own message.
                builder = new NotificationCompat.Builder(context, channelId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (builder == null) {
                if (this.promise != null)
                    this.promise.reject("notification/display_notification_error", "Could not find notification builder");
                return null;
            }
            // Each optional key is applied only when present, so absent fields keep the builder's
            // defaults.
            if (this.notification.containsKey("body")) builder = builder.setContentText(this.notification.getString("body"));
            if (this.notification.containsKey("data")) builder = builder.setExtras(this.notification.getBundle("data"));
            if (this.notification.containsKey("sound")) builder = builder.setSound(this.getSound(context, this.notification.getString("sound")));
            if (this.notification.containsKey("subtitle")) builder = builder.setSubText(this.notification.getString("subtitle"));
            if (this.notification.containsKey("title")) builder = builder.setContentTitle(this.notification.getString("title"));
            // When no launcher icon resource is found the bitmap is null, and the large icon is
            // simply left unset.
            Bitmap bitmap = this.getBitmap(context, "ic_launcher");
            if (bitmap != null) builder = builder.setLargeIcon(bitmap);
            try {
                // If the splash activity class cannot be loaded, the notification is still posted,
                // only without a tap action.
                builder = builder.setContentIntent(this.createIntent(context, this.notification, messageId));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            Notification notification = builder
                    .setSmallIcon(R.drawable.icon_push)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setAutoCancel(true).build();
            this.notificationManager.notify(messageId.hashCode(), notification);
            if (this.promise != null) promise.resolve(null);
            return null;
        } catch (Exception e) {
            Log.e(TAG, "Failed to send notification", e);
            if (this.promise != null)
                promise.reject("notification/display_notification_error", "Could not send notification", e);
            return null;
        }
    }

    /**
     * Wraps an activity intent carrying the whole notification bundle as extras in a PendingIntent
     * keyed by the message id's hash.
     */
    private PendingIntent createIntent(Context context, Bundle notification, String messageId) throws ClassNotFoundException {
        Class notificationClass = Class.forName("com.rennotra.SplashActivity");
        Intent notifyIntent = new Intent(context, notificationClass);
        // The context is not an activity, so NEW_TASK is needed to start one; CLEAR_TASK drops the
        // existing task so the splash activity starts fresh.
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notifyIntent.putExtras(notification);
        // FLAG_UPDATE_CURRENT makes a reused request code replace the older intent's extras; from
        // API level M onward the intent is also marked immutable.
        return PendingIntent.getActivity(context, messageId.hashCode(), notifyIntent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private Bitmap getBitmap(ReactContext context, String name) {
        int icon = this.getIcon(context, name);
        return BitmapFactory.decodeResource(context.getResources(), icon);
    }

    /**
     * Looks in mipmap first and falls back to drawable; 0 means neither folder has the name.
     */
    private int getIcon(ReactContext context, String name) {
        int icon = this.getResourceId(context, "mipmap", name);
        if (icon == 0) icon = this.getResourceId(context, "drawable", name);
        return icon;
    }

    private int getResourceId(Context context, String folder, String name) {
        // getIdentifier returns 0 when no resource of that name and type exists in this package.
        return context.getResources().getIdentifier(name, folder, context.getPackageName());
    }

    /**
     * Accepts a full URI, the word "default" in any case, or a raw resource name with or without
     * an extension.
     */
    private Uri getSound(Context context, String name) {
        if (name == null) return null;
        if (name.contains("://")) return Uri.parse(name);
        if (name.equalsIgnoreCase("default")) return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int resource = this.getResourceId(context, "raw", name);
        // For example "chime.mp3" is first looked up as given, and on 0 retried as "chime", the
        // name raw resources are indexed under.
        if (resource == 0 && name.contains(".")) resource = this.getResourceId(context, "raw", name.substring(0, name.lastIndexOf('.')));
        // An unresolved name still yields a URI here, with resource id 0.
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resource);
    }
}
