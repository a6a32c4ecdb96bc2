/*
 * Turns each player event into a React Native map and sends it as onPlayerEvent. The payload, a
 * string of &-joined key=value pairs, is parsed into a nested data map. For generic events, the
 * reported name is taken from that data instead of from the event itself.
 */
package com.quadevia.dailymotion.sdk.listeners

import com.dailymotion.android.player.sdk.PlayerWebView
import com.dailymotion.android.player.sdk.events.PlayerEvent
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.RCTEventEmitter

/**
 * @class : PlayerEventListener
 * @description : PlayerEventListener wrapper that gathers the player events listening
 **/
class PlayerEventListener(
    mEventEmitter: RCTEventEmitter?,
    webView: PlayerWebView?,
    handler: EventHandler
) : PlayerListener(mEventEmitter!!, webView!!, handler), PlayerWebView.EventListener {

    companion object {
        const val ON_PLAYER_EVENT = "onPlayerEvent"
    }

    override fun onEventReceived(playerEvent: PlayerEvent) {
        val map: WritableMap = Arguments.createMap()
        val data: WritableMap = Arguments.createMap()

        try {
            // Splits on & and then on =, so "a=1&b" gives a="1" and b="". A null payload throws
            // here, so data stays empty but is still sent.
            val names = playerEvent.payload!!.split("&")
            names.forEach {
                val detail = it.split("=")
                data.putString(detail[0], if(detail.size > 1) detail[1] else "")
            }

        } catch (e: Exception) {
            // A parse failure is only logged, and any pairs added before it are kept.
            e.printStackTrace()

        }

        // Name of the event
        if(playerEvent.name == "_generic_") {
            // Generic events carry their real name in the payload's "event" key.
            map.putString("name", data.getString("event"))
        } else {
            map.putString("name", playerEvent.name)
        }

        map.putMap("data", data)

        send(ON_PLAYER_EVENT, map)
    }
}
