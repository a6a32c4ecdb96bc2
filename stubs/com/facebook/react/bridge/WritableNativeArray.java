// Stand-in for React Native (its runtime is native code no JVM loads): see README.
// A plain Java list; numbers are kept as doubles, as JS has them.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements WritableArray {
  private final List<Object> values = new ArrayList<>();

  @Override public int size() { return values.size(); }
  @Override public boolean isNull(int index) { return values.get(index) == null; }
  @Override public ReadableType getType(int index) { return ReadableType.of(values.get(index)); }
  @Override public boolean getBoolean(int index) { return (Boolean) values.get(index); }
  @Override public double getDouble(int index) { return ((Number) values.get(index)).doubleValue(); }
  @Override public int getInt(int index) { return ((Number) values.get(index)).intValue(); }
  @Override public String getString(int index) { return (String) values.get(index); }
  @Override public ReadableArray getArray(int index) { return (ReadableArray) values.get(index); }
  @Override public ReadableMap getMap(int index) { return (ReadableMap) values.get(index); }

  @Override public void pushNull() { values.add(null); }
  @Override public void pushBoolean(boolean value) { values.add(value); }
  @Override public void pushDouble(double value) { values.add(value); }
  @Override public void pushInt(int value) { values.add((double) value); }
  @Override public void pushString(String value) { values.add(value); }
  /**
   * Any ReadableArray or ReadableMap is stored here as given, where React Native accepts only its
   * own native array and map classes.
   */
  @Override public void pushArray(ReadableArray value) { values.add(value); }
  @Override public void pushMap(ReadableMap value) { values.add(value); }

  @Override public boolean equals(Object o) { return o instanceof WritableNativeArray && values.equals(((WritableNativeArray) o).values); }
  @Override public int hashCode() { return values.hashCode(); }
  @Override public String toString() { return values.toString(); }
}
