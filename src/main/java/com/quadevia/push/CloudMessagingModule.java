/*
 * Exposes push features to JavaScript as a React Native module backed by Firebase Cloud Messaging.
 * Permission, stored-notification and initial-notification calls go to the shared PushModule
 * helpers. Token calls go straight to FirebaseMessaging and settle the promise when the
 * asynchronous task completes.
 */
package com.quadevia.push;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class CloudMessagingModule extends PushModule {
  private static final String TAG = "Messaging";

  public CloudMessagingModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "CloudMessagingModule";
  }

  @Override
  @ReactMethod
  public void hasPermission(Promise promise) {
    managePermission(promise);
  }

  @ReactMethod
  public void requestPermission(Promise promise) {
    askPermission(promise);
  }

  @Override
  @ReactMethod
  public void clearOldStoredNotifications(Promise promise) {
    manageOldNotifications(promise);
  }

  @Override
  @ReactMethod
  public void getInitialNotification(Promise promise) {
    manageInitialNotification(promise);
  }

  @Override
  @ReactMethod
  public void getToken(ReadableMap options, final Promise promise) {
    // The promise is settled later, inside the completion listener. The catch only covers failures
    // thrown while starting the request, such as FirebaseMessaging.getInstance failing.
    try {
      FirebaseMessaging.getInstance()
        .getToken()
        .addOnCompleteListener(
          new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
              if (!task.isSuccessful()) {
                // The promise is rejected with a map built from the task's exception, then the
                // failure is logged.
                rejectPromiseWithExceptionMap(promise, task.getException());
                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                return;
              }
              // Get new FCM registration token
              String token = task.getResult();
              promise.resolve(token);
            }
          }
        );
    } catch (Exception e) {
      rejectPromiseWithExceptionMap(promise, e);
    }
  }

  @Override
  @ReactMethod
  public void deleteToken(ReadableMap options, final Promise promise) {
    try {
      FirebaseMessaging.getInstance()
        .deleteToken()
        .addOnCompleteListener(
          new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
              if (!task.isSuccessful()) {
                rejectPromiseWithExceptionMap(promise, task.getException());
                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                return;
              }
              // Deleting resolves with an empty map rather than a value, since the task yields
              // nothing.
              promise.resolve(Arguments.createMap());
            }
          }
        );
    } catch (Exception e) {
      rejectPromiseWithExceptionMap(promise, e);
    }
  }

  @Override
  public String getMessageIdFromIntent(Bundle extras) {
    // Three keys are tried in order and the first non-null one wins. Extras holding only
    // google.message_id fall through both earlier checks. If none is present, the result is null.
    String firebaseMessageId = extras.getString("messageId");
    if (firebaseMessageId == null) {
      firebaseMessageId = extras.getString("message_id");
    }
    if (firebaseMessageId == null) {
      firebaseMessageId = extras.getString("google.message_id");
    }
    return firebaseMessageId;
  }
}
