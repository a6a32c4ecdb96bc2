/*
 * Forwards each broadcast that carries a Push under PushHandler.MESSAGE to JavaScript as
 * MESSAGE_EVENT, converting it with toMap. A broadcast without that extra is ignored.
 */
package com.quadevia.push.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.quadevia.push.Push;
import com.quadevia.push.PushHandler;
import com.quadevia.push.utils.Utils;

public class MessageReceiver extends BroadcastReceiver {
  /**
   * Events go to this React context rather than the broadcast's context, so the receiver needs a
   * live one.
   */
  private final ReactApplicationContext reactContext;

  public MessageReceiver(ReactApplicationContext reactContext) {
    this.reactContext = reactContext;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    Push push = intent.getParcelableExtra(PushHandler.MESSAGE);
    if (push != null) {
      Utils.sendEvent(reactContext, PushHandler.MESSAGE_EVENT, push.toMap());
    }
  }
}
