// Stand-in for React Native (its runtime is native code no JVM loads): see README.
// Builds the ReactApplicationContext from the packages (their native modules and view
// managers, with the core UIManager, PermissionsAndroid and DeviceEventManager modules) and
// runs the app's root views on it. No JS engine: what would reach JS is recorded by the context.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.appregistry.AppRegistry;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.permissions.PermissionsModule;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactInstanceManager {
  private final Application application;
  private final List<ReactPackage> packages;
  private final String jsBundleFile;
  private final List<ReactInstanceEventListener> listeners = new CopyOnWriteArrayList<>();
  private final List<ReactRootView> attachedRootViews = new ArrayList<>();
  private ReactApplicationContext currentReactContext;
  private Activity currentActivity;
  @Nullable
  private DefaultHardwareBackBtnHandler defaultBackButtonImpl;

  ReactInstanceManager(Application application, List<ReactPackage> packages, String jsBundleFile) {
    this.application = application;
    this.packages = packages;
    this.jsBundleFile = jsBundleFile;
  }

  public String getJSBundleFile() {
    return jsBundleFile;
  }

  public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
    listeners.add(listener);
  }

  public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
    listeners.remove(listener);
  }

  @Nullable
  public ReactContext getCurrentReactContext() {
    return currentReactContext;
  }

  /**
   * Here the context is built synchronously on the caller's thread and no JS bundle is read; React
   * Native builds it on a background thread and loads the bundle.
   */
  public void createReactContextInBackground() {
    ReactApplicationContext context = new ReactApplicationContext(application);
    List<ViewManager> viewManagers = new ArrayList<>();
    for (ReactPackage reactPackage : packages) {
      viewManagers.addAll(reactPackage.createViewManagers(context));
    }
    context.addNativeModule(new UIManagerModule(context, viewManagers));
    context.addNativeModule(new PermissionsModule(context));
    context.addNativeModule(new DeviceEventManagerModule(context, this::invokeDefaultOnBackPressed));
    for (ReactPackage reactPackage : packages) {
      for (NativeModule module : reactPackage.createNativeModules(context)) {
        context.addNativeModule(module);
      }
    }
    context.onHostResume(currentActivity);
    currentReactContext = context;
    for (ReactRootView rootView : attachedRootViews) {
      runApplication(rootView);
    }
    for (ReactInstanceEventListener listener : listeners) {
      listener.onReactContextInitialized(context);
    }
  }

  void attachRootView(ReactRootView rootView) {
    attachedRootViews.add(rootView);
    if (currentReactContext == null) {
      createReactContextInBackground();
    } else {
      runApplication(rootView);
    }
  }

  void detachRootView(ReactRootView rootView) {
    if (attachedRootViews.remove(rootView) && currentReactContext != null) {
      currentReactContext.getJSModule(AppRegistry.class).unmountApplicationComponentAtRootTag(rootView.getId());
      currentReactContext.getNativeModule(UIManagerModule.class).removeRootView(rootView.getId());
    }
  }

  private void runApplication(ReactRootView rootView) {
    int rootTag = currentReactContext.getNativeModule(UIManagerModule.class).addRootView(rootView);
    WritableMap appParams = Arguments.createMap();
    appParams.putDouble("rootTag", rootTag);
    if (rootView.getAppProperties() != null) {
      appParams.putMap("initialProps", Arguments.fromBundle(rootView.getAppProperties()));
    }
    currentReactContext.getJSModule(AppRegistry.class).runApplication(rootView.getJSModuleName(), appParams);
  }

  public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
    currentActivity = activity;
    this.defaultBackButtonImpl = defaultBackButtonImpl;
    if (currentReactContext != null) {
      currentReactContext.onHostResume(activity);
    }
  }

  // the paused activity stays the current one until it is destroyed
  public void onHostPause(Activity activity) {
    // Only the back handler is cleared and modules get no pause event, unlike React Native, which
    // also moves the context to its paused state.
    defaultBackButtonImpl = null;
  }

  public void onHostDestroy(Activity activity) {
    if (activity == currentActivity) {
      currentActivity = null;
      if (currentReactContext != null) {
        // Modules are told of a resume with no activity rather than of a destroy, unlike React
        // Native, which destroys the host lifecycle here.
        currentReactContext.onHostResume(null);
      }
    }
  }

  public void onBackPressed() {
    if (currentReactContext == null) {
      invokeDefaultOnBackPressed();
    } else {
      emit("hardwareBackPress", null);
    }
  }

  private void invokeDefaultOnBackPressed() {
    if (defaultBackButtonImpl != null) {
      defaultBackButtonImpl.invokeDefaultOnBackPressed();
    }
  }

  public void onNewIntent(Intent intent) {
    if (currentReactContext != null) {
      // Unlike React Native, no url event is emitted for an ACTION_VIEW intent with data; only the
      // context's listeners see the intent.
      currentReactContext.onNewIntent(intent);
    }
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    if (currentReactContext != null) {
      currentReactContext.onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  public void onConfigurationChanged(Context updatedContext, @Nullable Configuration newConfig) {
    if (currentReactContext != null && newConfig != null) {
      WritableMap appearance = Arguments.createMap();
      boolean dark = (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
      appearance.putString("colorScheme", dark ? "dark" : "light");
      // This stub emits on every configuration change, even when the scheme is unchanged; React
      // Native's Appearance module emits only when the scheme changes.
      emit("appearanceChanged", appearance);
    }
  }

  private void emit(String eventName, @Nullable Object data) {
    currentReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, data);
  }

  public void destroy() {
    for (ReactRootView rootView : new ArrayList<>(attachedRootViews)) {
      detachRootView(rootView);
    }
    currentReactContext = null;
    currentActivity = null;
  }
}
