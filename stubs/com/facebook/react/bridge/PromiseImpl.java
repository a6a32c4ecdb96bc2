// Stand-in for React Native (its runtime is native code no JVM loads): see README.
// Hands the value, or an error map {code, message, userInfo}, to the JS callbacks.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

public class PromiseImpl implements Promise {
  private Callback resolve;
  private Callback reject;

  public PromiseImpl(@Nullable Callback resolve, @Nullable Callback reject) {
    this.resolve = resolve;
    this.reject = reject;
  }

  @Override
  public void resolve(@Nullable Object value) {
    if (resolve != null) {
      resolve.invoke(value);
    }
    resolve = reject = null;
  }

  @Override
  public void reject(@Nullable String code, @Nullable String message, @Nullable Throwable throwable, @Nullable WritableMap userInfo) {
    if (reject != null) {
      // There is no nativeStackAndroid entry here, unlike React Native's error map.
      WritableMap error = Arguments.createMap();
      error.putString("code", code != null ? code : "EUNSPECIFIED");
      error.putString("message", message != null ? message : throwable != null ? throwable.getMessage() : "Error not specified.");
      error.putMap("userInfo", userInfo);
      reject.invoke(error);
    }
    resolve = reject = null;
  }
}
