/*
 * Relays a refreshed push token from a broadcast to JavaScript as NEW_TOKEN_EVENT.
 */
package com.quadevia.push.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.quadevia.push.PushHandler;
import com.quadevia.push.utils.Utils;

public class RefreshTokenReceiver extends BroadcastReceiver {
  private final ReactApplicationContext reactContext;

  public RefreshTokenReceiver(ReactApplicationContext reactContext) {
    this.reactContext = reactContext;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // If the TOKEN extra is absent, getStringExtra yields null and JS still receives the event,
    // with a null payload.
    Utils.sendEvent(reactContext, PushHandler.NEW_TOKEN_EVENT, intent.getStringExtra(PushHandler.TOKEN));
  }
}
