// Stand-in for React Native (its runtime is native code no JVM loads): see README.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

public interface Promise {
  void resolve(@Nullable Object value);

  void reject(@Nullable String code, @Nullable String message, @Nullable Throwable throwable, @Nullable WritableMap userInfo);

  default void reject(String code, String message) { reject(code, message, null, null); }

  default void reject(String code, Throwable throwable) { reject(code, null, throwable, null); }

  default void reject(String code, String message, Throwable throwable) { reject(code, message, throwable, null); }

  default void reject(Throwable throwable) { reject(null, null, throwable, null); }

  default void reject(Throwable throwable, WritableMap userInfo) { reject(null, null, throwable, userInfo); }

  default void reject(String message) { reject(null, message, null, null); }
}
