// Stand-in for Firebase Cloud Messaging (a Google service reached through Play services): see README.
// A delivered message as its intent's extras carry it: FCM's google.* keys, gcm.notification.* keys
// for the notification part, every other key a data entry.
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
  private static final String NOTIFICATION = "gcm.notification.";
  private final Bundle extras;

  public RemoteMessage(Bundle extras) {
    this.extras = extras != null ? extras : new Bundle();
  }

  private static String string(Bundle extras, String key) {
    Object value = extras.get(key);
    return value != null ? value.toString() : null;
  }

  /**
   * A value that is not a whole number throws NumberFormatException here, where Firebase returns
   * 0.
   */
  private static long number(Bundle extras, String key) {
    String value = string(extras, key);
    return value != null ? Long.parseLong(value) : 0;
  }

  public String getCollapseKey() { return string(extras, "collapse_key"); }
  public String getFrom() { return string(extras, "from"); }
  public String getTo() { return string(extras, "google.to"); }
  /**
   * Only google.message_id is read here; Firebase also falls back to a plain message_id key.
   */
  public String getMessageId() { return string(extras, "google.message_id"); }
  public String getMessageType() { return string(extras, "message_type"); }
  public int getTtl() { return (int) number(extras, "google.ttl"); }
  public long getSentTime() { return number(extras, "google.sent_time"); }

  public Map<String, String> getData() {
    Map<String, String> data = new HashMap<>();
    for (String key : extras.keySet()) {
      if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
          && !key.equals("collapse_key") && !key.equals("message_type")) {
        // Non-string extras are stored as their toString() here, where Firebase leaves them out of
        // the data map.
        data.put(key, string(extras, key));
      }
    }
    return data;
  }

  public Notification getNotification() {
    for (String key : extras.keySet()) {
      if (key.startsWith(NOTIFICATION)) {
        return new Notification(extras);
      }
    }
    return null;
  }

  public static class Notification {
    private final Bundle extras;

    Notification(Bundle extras) {
      this.extras = extras;
    }

    /**
     * Only the gcm.notification. prefix is read here, where Firebase also reads keys under the
     * shorter gcm.n. prefix.
     */
    private String string(String key) {
      return RemoteMessage.string(extras, NOTIFICATION + key);
    }

    private Integer integer(String key) {
      String value = string(key);
      return value != null ? Integer.valueOf(value) : null;
    }

    private Uri uri(String key) {
      String value = string(key);
      return value != null ? Uri.parse(value) : null;
    }

    private String[] args(String key) {
      String value = string(key);
      if (value == null) {
        return null;
      }
      try {
        JSONArray array = new JSONArray(value);
        String[] args = new String[array.length()];
        for (int i = 0; i < args.length; i++) {
          args[i] = array.getString(i);
        }
        return args;
      } catch (JSONException e) {
        return null;
      }
    }

    public String getTitle() { return string("title"); }
    public String getTitleLocalizationKey() { return string("title_loc_key"); }
    public String[] getTitleLocalizationArgs() { return args("title_loc_args"); }
    public String getBody() { return string("body"); }
    public String getBodyLocalizationKey() { return string("body_loc_key"); }
    public String[] getBodyLocalizationArgs() { return args("body_loc_args"); }
    public String getChannelId() { return string("android_channel_id"); }
    public String getClickAction() { return string("click_action"); }
    public String getColor() { return string("color"); }
    public String getIcon() { return string("icon"); }
    public Uri getImageUrl() { return uri("image"); }
    public Uri getLink() { return uri("link"); }
    public Integer getNotificationCount() { return integer("notification_count"); }
    public Integer getNotificationPriority() { return integer("notification_priority"); }
    public String getSound() { return string("sound"); }
    public String getTicker() { return string("ticker"); }
    public Integer getVisibility() { return integer("visibility"); }
  }
}
