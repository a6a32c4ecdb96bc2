// Stand-in for React Native (its runtime is native code no JVM loads): see README.
package com.facebook.react.uimanager;

public class IllegalViewOperationException extends RuntimeException {
  public IllegalViewOperationException(String message) {
    super(message);
  }
}
