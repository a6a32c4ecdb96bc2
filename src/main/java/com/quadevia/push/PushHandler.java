/*
 * Routes incoming Firebase messages and tokens to JavaScript. handleRemoteMessage drops a message
 * whose id matches the last one seen and stores new ones through PushStore. It then broadcasts the
 * message locally when the app is in the foreground, or starts the given headless service
 * otherwise. handleToken only broadcasts, and only in the foreground. Both methods swallow
 * exceptions by logging them.
 */
package com.quadevia.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.HeadlessJsTaskService;
import com.quadevia.push.utils.Utils;

import java.util.Objects;

public class PushHandler {
  public static final String MESSAGE_EVENT = "push-message";
  public static final String NEW_TOKEN_EVENT = "push-token";

  public static final String MESSAGE = "message";
  public static final String TOKEN = "token";

  public static final String KEY_TTL = "ttl";
  public static final String KEY_SENT_TIME = "sentTime";

  /**
   * Default time-to-live in milliseconds: 72 h × 60 min × 60 s × 1000 = 259,200,000.
   */
  public static int DEFAULT_TTL = 72 * 60 * 60 * 1000;

  private static final String TAG = "PUSH_HANDLER";

  /**
   * Only the latest message id is kept, so a repeat is caught only if no other message arrived in
   * between. A message without an id sets this to null, and a following message without an id then
   * counts as already shown.
   */
  public static String lastId = "";

  public static void handleRemoteMessage(Context context, Class headlessServiceClass, Push push) {
    try {
      if (!Objects.equals(lastId, push.getMessageId())) {
        lastId = push.getMessageId();
        // Storing happens before dispatch, so the message is kept even when broadcasting or
        // starting the service fails.
        PushStore.storePush(context, push);
        Log.d(TAG, "new incoming message " + push);
        if (Utils.isAppInForeground(context)) {
          Log.d(TAG, "app is in foreground, send event by js emitter");
          Intent intent = new Intent(MESSAGE_EVENT);
          intent.putExtra(MESSAGE, push);
          LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
          // Only launch the headless task if it has a data payload, otherwise firebase will display a system notification
          if (push.hasOnlyData()) {
            Log.d(TAG, "app is in background, start headless js service");
            try {
              Intent headlessIntent = new Intent(context, headlessServiceClass);
              headlessIntent.putExtra(MESSAGE, push);
              // startService returns null when the service cannot be found; the wake lock is taken
              // only after a successful start, to keep the device awake for the headless task.
              ComponentName name = context.startService(headlessIntent);
              if (name != null) {
                HeadlessJsTaskService.acquireWakeLockNow(context);
              }
            } catch (IllegalStateException ex) {
              Log.e(
                TAG,
                "Background messages only work if the message priority is set to 'high' " +
                ex.getMessage()
              );
            }
          }
        }
      } else {
        Log.e(TAG, "message " + lastId + " already shown");
      }
    } catch (Exception ex) {
      Log.e(TAG, ex.getMessage());
    }
  }

  public static void handleToken(Context context, String token) {
    try {
      Log.d(TAG, "new push token " + token);
      if (Utils.isAppInForeground(context)) {
        Intent intent = new Intent(NEW_TOKEN_EVENT);
        intent.putExtra(TOKEN, token);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
      } else {
        Log.d(TAG, "the app is closed");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
