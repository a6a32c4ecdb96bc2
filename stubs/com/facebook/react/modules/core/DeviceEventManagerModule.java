// Stand-in for React Native (its runtime is native code no JVM loads): see README.
// JS hands a back press it doesn't handle to invokeDefaultBackPressHandler().
package com.facebook.react.modules.core;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

public class DeviceEventManagerModule extends ReactContextBaseJavaModule {
  public interface RCTDeviceEventEmitter extends JavaScriptModule {
    void emit(String eventName, @Nullable Object data);
  }

  private final DefaultHardwareBackBtnHandler backBtnHandler;

  public DeviceEventManagerModule(ReactApplicationContext reactContext, DefaultHardwareBackBtnHandler backBtnHandler) {
    super(reactContext);
    this.backBtnHandler = backBtnHandler;
  }

  @Override
  public String getName() {
    return "DeviceEventManager";
  }

  @ReactMethod
  public void invokeDefaultBackPressHandler() {
    UiThreadUtil.runOnUiThread(backBtnHandler::invokeDefaultOnBackPressed);
  }
}
