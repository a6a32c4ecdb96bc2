/*
 * Persists push messages in a private SharedPreferences file, keyed by message ID, with each value
 * being the push's JSON text. Entries are read back as Push objects through toPush. Writes use
 * apply(), so they reach disk asynchronously. Entries whose JSON fails to parse are logged and
 * dropped instead of thrown.
 */
package com.quadevia.push;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PushStore {
  private static final String SP_NAME = "push_store";

  private static SharedPreferences getPreferences(Context context) {
    return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
  }

  public static void storePush(Context context, Push push) {
    // A second push with the same message ID overwrites the earlier entry.
    getPreferences(context).edit().putString(push.getMessageId(), push.getJson().toString()).apply();
  }

  public static Push readPush(Context context, String messageId) {
    return toPush(getPreferences(context).getString(messageId, null));
  }

  public static void clearPush(Context context, String messageId) {
    getPreferences(context).edit().remove(messageId).apply();
  }

  /**
   * SharedPreferences returns its entries as a map with no set order, so the list order is not
   * meaningful.
   */
  public static List<Push> getAll(Context context) {
    List<Push> pushes = new ArrayList<>();
    for (Object json : getPreferences(context).getAll().values()) {
      // The cast expects String values, as storePush writes them; a value of another type would
      // throw ClassCastException.
      Push push = toPush((String) json);
      if (push != null) {
        pushes.add(push);
      }
    }
    return pushes;
  }

  /**
   * Gives null for a missing entry or malformed JSON, so readPush returns null for an unknown ID.
   */
  private static Push toPush(String json) {
    if (json == null) {
      return null;
    }
    try {
      return new Push(new JSONObject(json));
    } catch (JSONException e) {
      e.printStackTrace();
      return null;
    }
  }
}
