// Stand-in for React Native (its runtime is native code no JVM loads): see README.
package com.facebook.react.bridge;

public interface ReadableArray {
  int size();

  boolean isNull(int index);

  ReadableType getType(int index);

  boolean getBoolean(int index);

  double getDouble(int index);

  int getInt(int index);

  String getString(int index);

  ReadableArray getArray(int index);

  ReadableMap getMap(int index);
}
