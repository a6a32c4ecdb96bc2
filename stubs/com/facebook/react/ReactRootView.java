// Stand-in for React Native (its runtime is native code no JVM loads): see README.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

public class ReactRootView extends FrameLayout {
  private ReactInstanceManager reactInstanceManager;
  private String jsModuleName;
  private Bundle appProperties;

  public ReactRootView(Context context) {
    super(context);
  }

  public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, @Nullable Bundle initialProperties) {
    this.reactInstanceManager = reactInstanceManager;
    this.jsModuleName = moduleName;
    this.appProperties = initialProperties;
    reactInstanceManager.attachRootView(this);
  }

  public void unmountReactApplication() {
    if (reactInstanceManager != null) {
      reactInstanceManager.detachRootView(this);
      reactInstanceManager = null;
    }
  }

  @Nullable
  public Bundle getAppProperties() {
    return appProperties;
  }

  public String getJSModuleName() {
    return jsModuleName;
  }

  // The UIManager lays out the React views, as React Native's root view leaves it to
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
  }
}
