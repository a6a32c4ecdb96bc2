/*
 * Runs the headless JavaScript task for background messages. PushHandler starts this service with
 * a Push in its intent, and getTaskConfig turns that Push into a map for the task named by
 * getTaskName.
 */
package com.quadevia.push;

import android.content.Intent;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

import javax.annotation.Nullable;

public class PushHeadless extends HeadlessJsTaskService {
  private static final long TIMEOUT_DEFAULT = 60000;

  @Override
  protected ReactNativeHost getReactNativeHost() {
    return PushReactHost.getReactNativeHost(getApplication());
  }

  protected String getTaskName() {
    return "TaHeadlessTask";
  }

  @Nullable
  @Override
  protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
    if (intent == null) {
      return null;
    }

    try {
      if (intent.getExtras() != null) {
        Push message = intent.getParcelableExtra(PushHandler.MESSAGE);
        WritableMap messageMap = message.toMap();
        if (messageMap != null) {
          // The task gets a 60-second timeout and may also run while the app is in the foreground;
          // when null is returned instead, no task starts.
          return new HeadlessJsTaskConfig(getTaskName(), messageMap, TIMEOUT_DEFAULT, true);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
}
