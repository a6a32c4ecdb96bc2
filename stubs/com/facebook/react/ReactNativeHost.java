// Stand-in for React Native (its runtime is native code no JVM loads): see README.
package com.facebook.react;

import android.app.Application;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.JavaScriptExecutorFactory;

import java.util.List;

public abstract class ReactNativeHost {
  private final Application application;
  private ReactInstanceManager reactInstanceManager;

  protected ReactNativeHost(Application application) {
    this.application = application;
  }

  public ReactInstanceManager getReactInstanceManager() {
    if (reactInstanceManager == null) {
      // This stub ignores developer support, the executor factory and the main module name, which
      // React Native's builder uses; only the bundle path is passed on.
      String bundle = getJSBundleFile();
      reactInstanceManager = new ReactInstanceManager(application, getPackages(),
          bundle != null ? bundle : "assets://index.android.bundle");
    }
    return reactInstanceManager;
  }

  public boolean hasInstance() {
    return reactInstanceManager != null;
  }

  public void clear() {
    if (reactInstanceManager != null) {
      reactInstanceManager.destroy();
      reactInstanceManager = null;
    }
  }

  @Nullable
  protected JavaScriptExecutorFactory getJavaScriptExecutorFactory() {
    return null;
  }

  protected String getJSMainModuleName() {
    return "index.android";
  }

  @Nullable
  protected String getJSBundleFile() {
    return null;
  }

  public abstract boolean getUseDeveloperSupport();

  protected abstract List<ReactPackage> getPackages();
}
