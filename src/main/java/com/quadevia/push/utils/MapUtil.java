/*
 * Converts an org.json object tree into React Native's WritableMap and WritableArray so it can
 * cross the bridge. The map converter and the array converter call each other for nested objects
 * and arrays. Both map booleans, numbers, JSON null and all other values (as strings) in the same
 * way.
 */
package com.quadevia.push.utils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class MapUtil {
  public static WritableMap convertJsonToWritableMap(JSONObject json) throws JSONException {
    WritableMap map = Arguments.createMap();
    Iterator<String> keys = json.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      Object value = json.get(key);
      if (value instanceof JSONObject) {
        map.putMap(key, convertJsonToWritableMap((JSONObject) value));
      } else if (value instanceof JSONArray) {
        map.putArray(key, convertJsonToWritableArray((JSONArray) value));
      } else if (value instanceof Boolean) {
        map.putBoolean(key, (Boolean) value);
      } else if (value instanceof Number) {
        // Every number becomes a double, so a long above 2^53 loses precision; for example,
        // 9007199254740993 arrives as 9007199254740992.
        map.putDouble(key, ((Number) value).doubleValue());
      } else if (value == JSONObject.NULL) {
        map.putNull(key);
      } else {
        // Remaining values, normally Strings, are stored through toString.
        map.putString(key, value.toString());
      }
    }
    return map;
  }

  private static WritableArray convertJsonToWritableArray(JSONArray json) throws JSONException {
    WritableArray array = Arguments.createArray();
    for (int i = 0; i < json.length(); i++) {
      Object value = json.get(i);
      if (value instanceof JSONObject) {
        array.pushMap(convertJsonToWritableMap((JSONObject) value));
      } else if (value instanceof JSONArray) {
        array.pushArray(convertJsonToWritableArray((JSONArray) value));
      } else if (value instanceof Boolean) {
        array.pushBoolean((Boolean) value);
      } else if (value instanceof Number) {
        array.pushDouble(((Number) value).doubleValue());
      } else if (value == JSONObject.NULL) {
        array.pushNull();
      } else {
        array.pushString(value.toString());
      }
    }
    return array;
  }
}
