/*
 * Helpers used by the push code: a foreground check for the current process, an event emitter to
 * JavaScript, and a small code/message map that describes an exception.
 */
package com.quadevia.push.utils;

import android.app.ActivityManager;
import android.content.Context;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class Utils {
  // the app is in the foreground while its process is (an activity of it is shown)
  public static boolean isAppInForeground(Context context) {
    ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
    // getMyMemoryState fills the passed object with this process's own state, so there is no need
    // to scan all running processes.
    ActivityManager.getMyMemoryState(processInfo);
    return processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
  }

  public static void sendEvent(ReactContext context, String eventName, @Nullable Object data) {
    // Emits through the device event emitter JS module, which JS listeners subscribe to by event
    // name.
    context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, data);
  }

  public static WritableMap getExceptionMap(Exception e) {
    WritableMap map = Arguments.createMap();
    map.putString("code", "unknown");
    // A null exception gives "unknown error"; a non-null exception whose getMessage is null puts a
    // null message.
    map.putString("message", e != null ? e.getMessage() : "unknown error");
    return map;
  }
}
