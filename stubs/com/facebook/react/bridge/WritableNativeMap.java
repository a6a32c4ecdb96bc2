// Stand-in for React Native (its runtime is native code no JVM loads): see README.
// A plain Java map; numbers are kept as doubles, as JS has them.
package com.facebook.react.bridge;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class WritableNativeMap implements WritableMap {
  private final Map<String, Object> values = new LinkedHashMap<>();

  /**
   * A missing key or a wrong type throws ClassCastException here, where React Native throws
   * NoSuchKeyException or UnexpectedNativeTypeException.
   */
  private Object get(String name, Class<?> type) {
    Object value = values.get(name);
    if (!values.containsKey(name) || !type.isInstance(value)) {
      throw new ClassCastException("Value for " + name + " cannot be cast to " + type.getSimpleName() + ": " + value);
    }
    return value;
  }

  @Override public boolean hasKey(String name) { return values.containsKey(name); }
  @Override public boolean isNull(String name) { return values.get(name) == null; }
  @Override public ReadableType getType(String name) { return ReadableType.of(values.get(name)); }
  @Override public boolean getBoolean(String name) { return (Boolean) get(name, Boolean.class); }
  @Override public double getDouble(String name) { return ((Number) get(name, Number.class)).doubleValue(); }
  @Override public int getInt(String name) { return ((Number) get(name, Number.class)).intValue(); }
  /**
   * A missing key gives null here and in getArray and getMap, and isNull and getType treat it as
   * null, where React Native throws NoSuchKeyException.
   */
  @Override public String getString(String name) { return (String) values.get(name); }
  @Override public ReadableArray getArray(String name) { return (ReadableArray) values.get(name); }
  @Override public ReadableMap getMap(String name) { return (ReadableMap) values.get(name); }

  @Override
  public ReadableMapKeySetIterator keySetIterator() {
    Iterator<String> keys = values.keySet().iterator();
    return new ReadableMapKeySetIterator() {
      @Override public boolean hasNextKey() { return keys.hasNext(); }
      @Override public String nextKey() { return keys.next(); }
    };
  }

  @Override public void putNull(String key) { values.put(key, null); }
  @Override public void putBoolean(String key, boolean value) { values.put(key, value); }
  @Override public void putDouble(String key, double value) { values.put(key, value); }
  @Override public void putInt(String key, int value) { values.put(key, (double) value); }
  @Override public void putString(String key, String value) { values.put(key, value); }
  @Override public void putArray(String key, ReadableArray value) { values.put(key, value); }
  @Override public void putMap(String key, ReadableMap value) { values.put(key, value); }

  @Override public boolean equals(Object o) { return o instanceof WritableNativeMap && values.equals(((WritableNativeMap) o).values); }
  @Override public int hashCode() { return values.hashCode(); }
  @Override public String toString() { return values.toString(); }
}
