// Stand-in for React Native (its runtime is native code no JVM loads): see README.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public class ReactDelegate {
  private final Activity activity;
  private final ReactNativeHost reactNativeHost;
  private final String mainComponentName;
  private final Bundle launchOptions;
  private ReactRootView reactRootView;

  public ReactDelegate(Activity activity, ReactNativeHost reactNativeHost, @Nullable String appKey, @Nullable Bundle launchOptions) {
    this.activity = activity;
    this.reactNativeHost = reactNativeHost;
    this.mainComponentName = appKey;
    this.launchOptions = launchOptions;
  }

  public void onHostResume() {
    if (!(activity instanceof DefaultHardwareBackBtnHandler)) {
      throw new ClassCastException("Host Activity does not implement DefaultHardwareBackBtnHandler");
    }
    if (reactNativeHost.hasInstance()) {
      getReactInstanceManager().onHostResume(activity, (DefaultHardwareBackBtnHandler) activity);
    }
  }

  public void onHostPause() {
    if (reactNativeHost.hasInstance()) {
      getReactInstanceManager().onHostPause(activity);
    }
  }

  public void onHostDestroy() {
    if (reactRootView != null) {
      reactRootView.unmountReactApplication();
      reactRootView = null;
    }
    if (reactNativeHost.hasInstance()) {
      getReactInstanceManager().onHostDestroy(activity);
    }
  }

  public boolean onBackPressed() {
    if (reactNativeHost.hasInstance()) {
      getReactInstanceManager().onBackPressed();
      return true;
    }
    return false;
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data, boolean shouldForwardToReactInstance) {
    if (reactNativeHost.hasInstance() && shouldForwardToReactInstance) {
      getReactInstanceManager().onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  public void loadApp() {
    if (reactRootView != null) {
      throw new IllegalStateException("Cannot loadApp while app is already running.");
    }
    reactRootView = createRootView();
    reactRootView.startReactApplication(getReactInstanceManager(), mainComponentName, launchOptions);
  }

  public ReactRootView getReactRootView() {
    return reactRootView;
  }

  protected ReactRootView createRootView() {
    return new ReactRootView(activity);
  }

  public ReactInstanceManager getReactInstanceManager() {
    return reactNativeHost.getReactInstanceManager();
  }
}
