/*
 * Flattens a Firebase RemoteMessage into a JSONObject that the push code stores and passes around.
 * remoteToJson copies the message metadata, the data payload and the timing fields, and hands the
 * notification block to remoteNotificationToJson. The key constants here and in PushHandler are
 * the same ones Push reads back through its getters. Both methods catch any exception, print it
 * and return whatever was filled in so far, so callers get a partial object rather than an error.
 */
package com.quadevia.push;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudMessagingSerializer {
  public static final String KEY_COLLAPSE_KEY = "collapseKey";
  public static final String KEY_MESSAGE_ID = "messageId";
  public static final String KEY_FROM = "from";
  public static final String KEY_TO = "to";
  public static final String KEY_DATA = "data";
  public static final String KEY_MESSAGE_TYPE = "messageType";

  public static JSONObject remoteToJson(RemoteMessage message) {
    JSONObject jsonObject = new JSONObject();
    JSONObject data = new JSONObject();
    try {
      // Optional string fields are added only when present, so consumers must treat collapseKey,
      // from, to, messageId and messageType as possibly absent.
      if (message.getCollapseKey() != null) {
        jsonObject.put(KEY_COLLAPSE_KEY, message.getCollapseKey());
      }

      if (message.getFrom() != null) {
        jsonObject.put(KEY_FROM, message.getFrom());
      }

      if (message.getTo() != null) {
        jsonObject.put(KEY_TO, message.getTo());
      }

      if (message.getMessageId() != null) {
        jsonObject.put(KEY_MESSAGE_ID, message.getMessageId());
      }

      if (message.getMessageType() != null) {
        jsonObject.put(KEY_MESSAGE_TYPE, message.getMessageType());
      }

      if (message.getData().size() > 0) {
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
          data.put(entry.getKey(), entry.getValue());
        }
      }
      // The data key is always written, as an empty object when the payload has no entries, so
      // readers can rely on it existing.
      jsonObject.put(KEY_DATA, data);

      // TTL and sent time are primitives and always written; Push.getTtl and Push.getSentTime read
      // them back under these same keys.
      jsonObject.put(PushHandler.KEY_TTL, message.getTtl());
      jsonObject.put(PushHandler.KEY_SENT_TIME, message.getSentTime());

      if (message.getNotification() != null) {
        jsonObject.put("notification", remoteNotificationToJson(message.getNotification()));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return jsonObject;
  }

  public static JSONObject remoteNotificationToJson(RemoteMessage.Notification notification) {
    JSONObject jsonObject = new JSONObject();
    // Android-only fields are collected here and nested under the android key.
    JSONObject platformSpecificJSON = new JSONObject();
    try {
      if (notification.getTitle() != null) {
        jsonObject.put("title", notification.getTitle());
      }

      if (notification.getTitleLocalizationKey() != null) {
        jsonObject.put("titleLocKey", notification.getTitleLocalizationKey());
      }

      if (notification.getTitleLocalizationArgs() != null) {
        // Localization arguments arrive as a string array and are wrapped in a JSONArray, which
        // keeps their order.
        jsonObject.put("titleLocArgs", new JSONArray(notification.getTitleLocalizationArgs()));
      }

      if (notification.getBody() != null) {
        jsonObject.put("body", notification.getBody());
      }

      if (notification.getBodyLocalizationKey() != null) {
        jsonObject.put("bodyLocKey", notification.getBodyLocalizationKey());
      }

      if (notification.getBodyLocalizationArgs() != null) {
        jsonObject.put("bodyLocArgs", new JSONArray(notification.getBodyLocalizationArgs()));
      }

      if (notification.getChannelId() != null) {
        platformSpecificJSON.put("channelId", notification.getChannelId());
      }

      if (notification.getClickAction() != null) {
        platformSpecificJSON.put("clickAction", notification.getClickAction());
      }

      if (notification.getColor() != null) {
        platformSpecificJSON.put("color", notification.getColor());
      }

      if (notification.getIcon() != null) {
        platformSpecificJSON.put("smallIcon", notification.getIcon());
      }

      if (notification.getImageUrl() != null) {
        // Image and link are Uri values and are stored in their string form, so the JSON holds
        // only plain values.
        platformSpecificJSON.put("imageUrl", notification.getImageUrl().toString());
      }

      if (notification.getLink() != null) {
        platformSpecificJSON.put("link", notification.getLink().toString());
      }

      if (notification.getNotificationCount() != null) {
        platformSpecificJSON.put("count", notification.getNotificationCount());
      }

      if (notification.getNotificationPriority() != null) {
        platformSpecificJSON.put("priority", notification.getNotificationPriority());
      }

      if (notification.getSound() != null) {
        platformSpecificJSON.put("sound", notification.getSound());
      }

      if (notification.getTicker() != null) {
        platformSpecificJSON.put("ticker", notification.getTicker());
      }

      if (notification.getVisibility() != null) {
        platformSpecificJSON.put("visibility", notification.getVisibility());
      }
      // The android object is added even when none of its fields were set, which leaves it empty.
      jsonObject.put("android", platformSpecificJSON);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return jsonObject;
  }
}
