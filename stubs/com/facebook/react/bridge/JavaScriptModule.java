// Stand-in for React Native (its runtime is native code no JVM loads): see README.
// A JS-side module: each call made on it is recorded by the ReactContext.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
