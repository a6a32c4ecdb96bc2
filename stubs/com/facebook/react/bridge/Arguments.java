// Stand-in for React Native (its runtime is native code no JVM loads): see README.
// Converts between Android Bundles and the plain Java maps that stand for JS objects.
package com.facebook.react.bridge;

import android.os.Bundle;

import androidx.annotation.Nullable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class Arguments {
  public static WritableMap createMap() {
    return new WritableNativeMap();
  }

  public static WritableArray createArray() {
    return new WritableNativeArray();
  }

  public static WritableMap fromBundle(Bundle bundle) {
    WritableMap map = createMap();
    for (String key : bundle.keySet()) {
      Object value = bundle.get(key);
      if (value == null) {
        map.putNull(key);
      } else if (value instanceof Boolean) {
        map.putBoolean(key, (Boolean) value);
      } else if (value instanceof Number) {
        // Every number becomes a double, Integer included; React Native's fromBundle stores an
        // Integer as an int.
        map.putDouble(key, ((Number) value).doubleValue());
      } else if (value instanceof Bundle) {
        map.putMap(key, fromBundle((Bundle) value));
      } else if (value instanceof List || value.getClass().isArray()) {
        WritableNativeArray array = new WritableNativeArray();
        List<?> list = value instanceof List ? (List<?>) value : asList(value);
        for (Object item : list) {
          push(array, item);
        }
        map.putArray(key, array);
      } else {
        // Any other type is stored as its toString() here, whereas React Native's fromBundle
        // throws IllegalArgumentException for an unsupported type.
        map.putString(key, value.toString());
      }
    }
    return map;
  }

  public static WritableNativeMap makeNativeMap(Bundle bundle) {
    return (WritableNativeMap) fromBundle(bundle);
  }

  @Nullable
  public static Bundle toBundle(@Nullable ReadableMap map) {
    if (map == null) {
      return null;
    }
    Bundle bundle = new Bundle();
    ReadableMapKeySetIterator keys = map.keySetIterator();
    while (keys.hasNextKey()) {
      String key = keys.nextKey();
      switch (map.getType(key)) {
        case Null: bundle.putString(key, null); break;
        case Boolean: bundle.putBoolean(key, map.getBoolean(key)); break;
        case Number: bundle.putDouble(key, map.getDouble(key)); break;
        case String: bundle.putString(key, map.getString(key)); break;
        case Map: bundle.putBundle(key, toBundle(map.getMap(key))); break;
        case Array: bundle.putSerializable(key, toList(map.getArray(key))); break;
      }
    }
    return bundle;
  }

  private static ArrayList<Object> toList(ReadableArray array) {
    ArrayList<Object> list = new ArrayList<>();
    for (int i = 0; i < array.size(); i++) {
      switch (array.getType(i)) {
        case Null: list.add(null); break;
        case Boolean: list.add(array.getBoolean(i)); break;
        case Number: list.add(array.getDouble(i)); break;
        case String: list.add(array.getString(i)); break;
        case Map: list.add(toBundle(array.getMap(i))); break;
        case Array: list.add(toList(array.getArray(i))); break;
      }
    }
    return list;
  }

  private static List<Object> asList(Object array) {
    List<Object> list = new ArrayList<>();
    for (int i = 0; i < Array.getLength(array); i++) {
      list.add(Array.get(array, i));
    }
    return list;
  }

  private static void push(WritableArray array, Object item) {
    if (item == null) {
      array.pushNull();
    } else if (item instanceof Boolean) {
      array.pushBoolean((Boolean) item);
    } else if (item instanceof Number) {
      array.pushDouble(((Number) item).doubleValue());
    } else if (item instanceof Bundle) {
      array.pushMap(fromBundle((Bundle) item));
    } else {
      array.pushString(item.toString());
    }
  }
}
