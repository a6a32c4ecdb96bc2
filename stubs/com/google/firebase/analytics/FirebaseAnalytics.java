// Stand-in for Firebase Analytics (Google Analytics is a cloud service): see README.
// Keeps what the app logs in memory, one instance per app context.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public final class FirebaseAnalytics {
  private static final Map<Context, FirebaseAnalytics> instances = new WeakHashMap<>();

  private final List<Pair<String, Bundle>> events = new ArrayList<>();
  private boolean collectionEnabled = true;
  private String userId;
  private long sessionTimeoutDuration = 1800000;
  private String appInstanceId = newAppInstanceId();

  @NonNull
  public static synchronized FirebaseAnalytics getInstance(@NonNull Context context) {
    FirebaseAnalytics instance = instances.get(context.getApplicationContext());
    if (instance == null) {
      instance = new FirebaseAnalytics();
      instances.put(context.getApplicationContext(), instance);
    }
    return instance;
  }

  /**
   * Event names and parameters are not checked in this stub. The real SDK validates names and
   * parameter limits and drops invalid events.
   */
  public synchronized void logEvent(@NonNull String name, @Nullable Bundle params) {
    if (collectionEnabled) {
      events.add(Pair.create(name, params == null ? new Bundle() : new Bundle(params)));
    }
  }

  public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
    collectionEnabled = enabled;
  }

  public synchronized void setUserId(@Nullable String id) {
    userId = id;
  }

  public synchronized void setSessionTimeoutDuration(long milliseconds) {
    sessionTimeoutDuration = milliseconds;
  }

  public synchronized void resetAnalyticsData() {
    events.clear();
    userId = null;
    appInstanceId = newAppInstanceId();
  }

  @NonNull
  public synchronized Task<String> getAppInstanceId() {
    return Tasks.forResult(appInstanceId);
  }

  // what was collected, for tests
  public synchronized List<Pair<String, Bundle>> getEvents() {
    return new ArrayList<>(events);
  }

  public synchronized String getUserId() {
    return userId;
  }

  public synchronized long getSessionTimeoutDuration() {
    return sessionTimeoutDuration;
  }

  private static String newAppInstanceId() {
    return UUID.randomUUID().toString().replace("-", "");
  }
}
