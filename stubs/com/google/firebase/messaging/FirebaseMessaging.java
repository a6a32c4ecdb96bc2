// Stand-in for Firebase Cloud Messaging (a Google service reached through Play services): see README.
// Mints a random registration token, keeps it until deleted and announces each new one to the
// service declared for com.google.firebase.MESSAGING_EVENT, as Firebase does.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
  private static final String KEY_TOKEN = "token";

  public static FirebaseMessaging getInstance() {
    return new FirebaseMessaging();
  }

  private static SharedPreferences store() {
    return ActivityThread.currentApplication().getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
  }

  public Task<String> getToken() {
    return Tasks.call(() -> {
      String token = store().getString(KEY_TOKEN, null);
      if (token == null) {
        token = UUID.randomUUID().toString();
        store().edit().putString(KEY_TOKEN, token).apply();
        announce(token);
      }
      return token;
    });
  }

  public Task<Void> deleteToken() {
    return Tasks.call(() -> {
      store().edit().remove(KEY_TOKEN).apply();
      return null;
    });
  }

  private static void announce(String token) {
    Application app = ActivityThread.currentApplication();
    Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
    ResolveInfo service = app.getPackageManager().resolveService(intent, 0);
    if (service != null) {
      app.startService(intent.setClassName(app, service.serviceInfo.name)
          .setAction(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(KEY_TOKEN, token));
    }
  }
}
