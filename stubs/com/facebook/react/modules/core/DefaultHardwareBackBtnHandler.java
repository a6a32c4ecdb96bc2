// Stand-in for React Native (its runtime is native code no JVM loads): see README.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
  void invokeDefaultOnBackPressed();
}
