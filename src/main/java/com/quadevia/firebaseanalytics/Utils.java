/*
 * Turns a React Native bridge map into an org.json object by walking its keys and copying each
 * value according to its reported type. It recurses through nested maps and arrays, so the whole
 * tree becomes plain JSON. convertMapToJson is the public entry point; convertArrayToJson handles
 * array values and calls back into it for maps found inside arrays.
 */
package com.quadevia.firebaseanalytics;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

  // Converts React Native ReadableMap to JSONObject
  public static JSONObject convertMapToJson(ReadableMap readableMap) throws JSONException {
    JSONObject jsonObject = new JSONObject();
    ReadableMapKeySetIterator iterator = readableMap.keySetIterator();

    while (iterator.hasNextKey()) {
      String key = iterator.nextKey();
      ReadableType type = readableMap.getType(key);
      switch (type) {
        case Null:
          jsonObject.put(key, JSONObject.NULL);
          break;
        case Boolean:
          jsonObject.put(key, readableMap.getBoolean(key));
          break;
        case Number:
          // Every number is read as a double, so an integer such as 3 is stored as 3.0 in the
          // JSON.
          jsonObject.put(key, readableMap.getDouble(key));
          break;
        case String:
          jsonObject.put(key, readableMap.getString(key));
          break;
        case Map:
          // Nested values are converted depth-first, so a map holding an array of maps is fully
          // converted before it is put under its key.
          jsonObject.put(key, convertMapToJson(readableMap.getMap(key)));
          break;
        case Array:
          jsonObject.put(key, convertArrayToJson(readableMap.getArray(key)));
          break;
      }
    }

    return jsonObject;
  }

  // Converts React Native ReadableArray to JSONArray
  private static JSONArray convertArrayToJson(ReadableArray readableArray) throws JSONException {
    JSONArray jsonArray = new JSONArray();
    for (int i = 0; i < readableArray.size(); i++) {
      ReadableType type = readableArray.getType(i);
      switch (type) {
        case Null:
          // JSONObject.NULL keeps the slot, so the output array has the same size and index order
          // as the input.
          jsonArray.put(JSONObject.NULL);
          break;
        case Boolean:
          jsonArray.put(readableArray.getBoolean(i));
          break;
        case Number:
          jsonArray.put(readableArray.getDouble(i));
          break;
        case String:
          jsonArray.put(readableArray.getString(i));
          break;
        case Map:
          jsonArray.put(convertMapToJson(readableArray.getMap(i)));
          break;
        case Array:
          jsonArray.put(convertArrayToJson(readableArray.getArray(i)));
          break;
      }
    }
    return jsonArray;
  }
}
