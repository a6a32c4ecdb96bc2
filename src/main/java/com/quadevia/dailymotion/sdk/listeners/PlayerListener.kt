/*
 * Shared base for the player listeners. send lets the handler claim each map first. Unless the
 * handler returns true, send emits the event to React Native, addressed by the web view's id.
 */
package com.quadevia.dailymotion.sdk.listeners

import com.dailymotion.android.player.sdk.PlayerWebView
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.RCTEventEmitter

/**
 * @class : PlayerListener
 * @description : PlayerListener wrapper
 **/
open class PlayerListener(
    private val mEventEmitter: RCTEventEmitter,
    private val webView: PlayerWebView,
    private val handler: EventHandler,
) {

    fun send(event: String, map: WritableMap) {
        try {
            // Any exception from the handler or the emitter is printed rather than rethrown.
            if (!handler.onConsume(map)) {
                mEventEmitter.receiveEvent(
                    webView.id,
                    event,
                    map
                )
            }
        } catch(e: Exception) {
            e.printStackTrace()
        }
    }
}
