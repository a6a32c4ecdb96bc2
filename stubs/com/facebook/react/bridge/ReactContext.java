// Stand-in for React Native (its runtime is native code no JVM loads): see README.
// Holds the live native modules and the current activity. There is no JS engine: each call
// the app makes on a JavaScriptModule is recorded as {method, args...} in getJSCalls().
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
  private final List<NativeModule> nativeModules = new ArrayList<>();
  private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
  private final List<Object[]> jsCalls = new CopyOnWriteArrayList<>();
  private WeakReference<Activity> currentActivity = new WeakReference<>(null);

  public ReactContext(Context base) {
    super(base);
  }

  public void addNativeModule(NativeModule module) {
    nativeModules.add(module);
  }

  @Nullable
  public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
    for (NativeModule module : nativeModules) {
      if (nativeModuleInterface.isInstance(module)) {
        return nativeModuleInterface.cast(module);
      }
    }
    return null;
  }

  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
        (proxy, method, args) -> {
          Object[] call = new Object[1 + (args == null ? 0 : args.length)];
          call[0] = method.getName();
          if (args != null) {
            System.arraycopy(args, 0, call, 1, args.length);
          }
          Log.d("ReactNativeJS", jsInterface.getSimpleName() + Arrays.toString(call));
          jsCalls.add(call);
          return null;
        }));
  }

  public List<Object[]> getJSCalls() {
    return jsCalls;
  }

  @Nullable
  public Activity getCurrentActivity() {
    return currentActivity.get();
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    activityEventListeners.add(listener);
  }

  /**
   * Only the current activity is set here. React Native's onHostResume also notifies its lifecycle
   * event listeners, which this stub does not keep.
   */
  public void onHostResume(@Nullable Activity activity) {
    currentActivity = new WeakReference<>(activity);
  }

  public void onNewIntent(Intent intent) {
    for (ActivityEventListener listener : activityEventListeners) {
      listener.onNewIntent(intent);
    }
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    for (ActivityEventListener listener : activityEventListeners) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }
}
