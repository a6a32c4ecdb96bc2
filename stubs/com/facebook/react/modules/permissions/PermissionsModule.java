// Stand-in for React Native (its runtime is native code no JVM loads): see README.
// PermissionsAndroid: asks the current PermissionAwareActivity for what is not yet granted.
package com.facebook.react.modules.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.PermissionAwareActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionsModule extends ReactContextBaseJavaModule {
  private int requestCode = 0;

  public PermissionsModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "PermissionsAndroid";
  }

  @ReactMethod
  public void requestMultiplePermissions(ReadableArray permissions, Promise promise) {
    WritableNativeMap result = new WritableNativeMap();
    List<String> toAsk = new ArrayList<>();
    for (int i = 0; i < permissions.size(); i++) {
      String permission = permissions.getString(i);
      if (getReactApplicationContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
        result.putString(permission, "granted");
      } else {
        toAsk.add(permission);
      }
    }
    if (toAsk.isEmpty()) {
      promise.resolve(result);
      return;
    }
    Activity activity = getCurrentActivity();
    if (!(activity instanceof PermissionAwareActivity)) {
      promise.reject("E_INVALID_ACTIVITY", "Tried to use permissions API but the host Activity doesn't implement PermissionAwareActivity.");
      return;
    }
    PermissionAwareActivity permissionAware = (PermissionAwareActivity) activity;
    // Each request gets its own listener here, which ignores the code passed back and returns
    // true; React Native passes the module itself and matches each result to its pending callback
    // by request code.
    permissionAware.requestPermissions(toAsk.toArray(new String[0]), requestCode++, (code, asked, grantResults) -> {
      for (int i = 0; i < toAsk.size(); i++) {
        if (grantResults.length > i && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
          result.putString(toAsk.get(i), "granted");
        } else {
          result.putString(toAsk.get(i), permissionAware.shouldShowRequestPermissionRationale(toAsk.get(i)) ? "denied" : "never_ask_again");
        }
      }
      promise.resolve(result);
      return true;
    });
  }
}
