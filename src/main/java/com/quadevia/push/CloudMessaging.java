/*
 * Wraps a Firebase RemoteMessage as a Push by converting it to JSON. It counts as data-only when
 * there is no notification key, and it reads its id from the messageId key.
 */
package com.quadevia.push;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;

public class CloudMessaging extends Push {
  public CloudMessaging(RemoteMessage message) {
    super(CloudMessagingSerializer.remoteToJson(message));
  }

  @Override
  public boolean hasOnlyData() {
    return this.message == null || !this.message.has("notification");
  }

  @Override
  public String getMessageId() {
    try {
      return this.message.getString("messageId");
    } catch (JSONException e) {
      e.printStackTrace();
      // If the messageId key is missing, the id comes from the base class instead.
      return super.getMessageId();
    }
  }
}
