/*
 * Receives Firebase Cloud Messaging callbacks and forwards new tokens and incoming messages to
 * PushHandler, with PushHeadless given as the class for message handling. The sent, send-error and
 * deleted-messages callbacks do nothing.
 */
package com.quadevia.push;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class CloudMessagingService extends FirebaseMessagingService {
  public void onNewToken(String token) {
    try {
      PushHandler.handleToken(getApplicationContext(), token);
    } catch (Exception e) {
      // Failures are printed rather than rethrown out of the service callback.
      e.printStackTrace();
    }
  }

  public void onMessageSent(@NonNull String s) {}

  public void onSendError(@NonNull String s, @NonNull Exception e) {}

  public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
    try {
      // Each message is wrapped in a CloudMessaging so PushHandler receives the shared Push form.
      PushHandler.handleRemoteMessage(
        getApplicationContext(),
        PushHeadless.class,
        new CloudMessaging(remoteMessage)
      );
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void onDeletedMessages() {}
}
