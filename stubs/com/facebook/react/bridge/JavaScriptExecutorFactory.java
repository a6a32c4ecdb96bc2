// Stand-in for React Native (its runtime is native code no JVM loads): see README.
package com.facebook.react.bridge;

/**
 * This is empty here, while React Native's factory declares create().
 */
public interface JavaScriptExecutorFactory {
}
