package com.quadevia.push;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.permissions.PermissionsModule;
import com.quadevia.push.receivers.MessageReceiver;
import com.quadevia.push.receivers.RefreshTokenReceiver;
import com.quadevia.push.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared base for push modules. The constructor subscribes the module to activity events and to
 * local broadcasts for incoming messages and refreshed tokens. The common helpers read and prune
 * stored pushes through PushStore, cancel posted notifications, and handle the POST_NOTIFICATIONS
 * permission. Subclasses supply the module name, the token calls and how a message id is found in
 * intent extras.
 */
public abstract class PushModule extends ReactContextBaseJavaModule implements ActivityEventListener {
  private static final String TAG = "BasePushModule";

  public PushModule(ReactApplicationContext reactContext) {
    super(reactContext);
    // Without a context nothing is registered, so no events reach JavaScript.
    if (reactContext != null) {
      reactContext.addActivityEventListener(this);
      LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(reactContext);
      // Each module instance registers its own pair of receivers with the local broadcast manager.
      localBroadcastManager.registerReceiver(
        new MessageReceiver(getReactApplicationContext()),
        new IntentFilter(PushHandler.MESSAGE_EVENT)
      );
      localBroadcastManager.registerReceiver(
        new RefreshTokenReceiver(getReactApplicationContext()),
        new IntentFilter(PushHandler.NEW_TOKEN_EVENT)
      );
    }
  }

  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}

  @Override
  public void onNewIntent(Intent intent) {
    try {
      if (intent != null) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
          // Passing false leaves the stored push in place. getPushFromIntent returns null when
          // nothing matches or the lookup throws, and the catch below then absorbs the exception
          // from toMap.
          Push push = getPushFromIntent(intent, false);
          WritableMap message = push.toMap();
          if (message != null) {
            Utils.sendEvent(getReactApplicationContext(), "push_notification_opened", message);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @NonNull
  @Override
  public Map<String, Object> getConstants() {
    // No constants are exported; the map is always empty.
    final Map<String, Object> constants = new HashMap<>();
    return constants;
  }

  /**** all the common methods ****/

  public void managePermission(Promise promise) {
    try {
      // Resolves with 1 or 0 rather than a boolean.
      promise.resolve(NotificationManagerCompat.from(getReactApplicationContext()).areNotificationsEnabled() ? 1 : 0);
    } catch (Exception e) {
      promise.reject(e);
    }
  }

  public void askPermission(Promise promise) {
    // An activity is required because both the permission check and the rationale check use it.
    if (getCurrentActivity() == null) {
      promise.reject(
        new Exception("Activity must be valid before ask permission POST_NOTIFICATIONS")
      );
      return;
    }

    // TIRAMISU is API level 33, the first level where POST_NOTIFICATIONS must be granted at
    // runtime.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      if (
        ContextCompat.checkSelfPermission(getCurrentActivity(), Manifest.permission.POST_NOTIFICATIONS) ==
        PackageManager.PERMISSION_GRANTED
      ) {
        // Already granted, no need to ask for permission
        promise.resolve(Arguments.createMap());
      } else if (
        getCurrentActivity().shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)
      ) {
        promise.reject(new Exception("The user has denied notification"));
      } else {
        // The request is delegated to React Native's PermissionsModule so the system dialog and
        // its result go through that module.
        PermissionsModule permissionsModule = getReactApplicationContext()
          .getNativeModule(PermissionsModule.class);

        WritableArray permissionsToAsk = Arguments.createArray();
        permissionsToAsk.pushString(Manifest.permission.POST_NOTIFICATIONS);

        permissionsModule.requestMultiplePermissions(
          permissionsToAsk,
          new PromiseImpl(
            args -> {
              // The success callback receives a map from permission name to status string, and
              // only the exact value "granted" resolves.
              WritableNativeMap result = (WritableNativeMap) args[0];
              if (
                result.getString(Manifest.permission.POST_NOTIFICATIONS).equals("granted")
              ) {
                promise.resolve(Arguments.createMap());
              } else {
                promise.reject(new Exception("POST_NOTIFICATIONS Rejected"));
              }
            },
            args -> {
              // Failure of the request itself is treated the same as a refusal.
              promise.reject(new Exception("POST_NOTIFICATIONS Rejected"));
            }
          )
        );
      }

    } else {
      // No runtime permission needed before Android 13
      promise.resolve(Arguments.createMap());
    }
  }

  public void manageOldNotifications(Promise promise) {
    try {
      for (Push push : PushStore.getAll(getReactApplicationContext())) {
        long sentTime = push.getSentTime();
        // The push TTL is in seconds and is turned into milliseconds, but never below
        // PushHandler.DEFAULT_TTL. For example, with a ttl of 60 and a sent time of 1000, the push
        // expires after 61000 ms unless DEFAULT_TTL is larger.
        long ttlTime = Math.max(push.getTtl() * 1000L, PushHandler.DEFAULT_TTL);
        String messageId = push.getMessageId();
        if (sentTime + ttlTime < System.currentTimeMillis()) {
          // An expired push is removed from the store first, then its notification is cancelled by
          // message id.
          PushStore.clearPush(getReactApplicationContext(), messageId);
          removeNotification(messageId);
        }
      }
      // Resolves with an empty map once every stored push has been checked; one failure anywhere
      // rejects the whole call.
      promise.resolve(Arguments.createMap());
    } catch (Exception e) {
      promise.reject(e);
    }
  }

  public void manageInitialNotification(Promise promise) {
    try {
      Activity currentActivity = getCurrentActivity();
      if (currentActivity != null) {
        Intent data = currentActivity.getIntent();
        if (data != null) {
          if (data.getExtras() != null) {
            // Passing true clears the stored push, so the same launch intent yields the message
            // only once.
            Push message = getPushFromIntent(data, true);
            WritableMap messageMap = message.toMap();
            if (messageMap != null) {
              promise.resolve(messageMap);
            } else {
              // A non-null push whose map conversion returns null is rejected here. A null push
              // throws at toMap and is rejected by the catch instead.
              promise.reject(new Exception("no message id found"));
            }
          } else {
            promise.reject(new Exception("app not opened by push"));
          }
        } else {
          promise.reject(new Exception("app not opened by push"));
        }
      } else {
        Log.w(
          TAG,
          "Attempt to call getInitialNotification failed. " +
          "The current activity is not ready, try calling the method later in the React lifecycle."
        );
        promise.reject(new Exception("no activity attached"));
      }
    } catch (Exception e) {
      promise.reject(e);
    }
  }

  public Push getPushFromIntent(Intent data, boolean clear) {
    try {
      // The subclass extracts the id; a null id is still passed to PushStore.readPush.
      String messageId = getMessageIdFromIntent(data.getExtras());
      Push message = PushStore.readPush(getReactApplicationContext(), messageId);
      if (message != null) {
        if (clear) {
          Log.d(TAG, message.toString());

          // Consuming a push also resets PushHandler.lastId before the stored copy is deleted.
          PushHandler.lastId = "";
          PushStore.clearPush(getReactApplicationContext(), messageId);
        }
      }
      return message;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  public void removeNotification(String messageId) {
    try {
      NotificationManager notificationManager = (NotificationManager) getReactApplicationContext()
        .getSystemService(Context.NOTIFICATION_SERVICE);
      // messageId.hashCode() is used as the notification id, so this cancels only a notification
      // posted under that id. A null messageId lands in the catch.
      notificationManager.cancel(messageId.hashCode());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void rejectPromiseWithExceptionMap(final Promise promise, final Exception e) {
    // Rejects with the exception plus a map built from it by Utils.getExceptionMap.
    promise.reject(e, Utils.getExceptionMap(e));
  }

  /**** abstract methods ****/

  public abstract String getName();

  public abstract void hasPermission(Promise promise);

  public abstract void clearOldStoredNotifications(Promise promise);

  public abstract void getInitialNotification(Promise promise);

  public abstract void getToken(ReadableMap options, Promise promise);

  public abstract void deleteToken(ReadableMap options, Promise promise);

  /**
   * Implementations return the message id found in the extras, or null when there is none.
   */
  public abstract String getMessageIdFromIntent(Bundle extras);
}
