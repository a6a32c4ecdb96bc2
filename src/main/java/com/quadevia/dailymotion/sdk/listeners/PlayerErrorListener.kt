/*
 * Forwards player error callbacks to React Native. Each error becomes a map holding its name and
 * description, which goes through the shared send path under the onPlayerError event name. A null
 * emitter or web view throws at construction because of the non-null assertions.
 */
package com.quadevia.dailymotion.sdk.listeners

import com.dailymotion.android.player.sdk.PlayerWebView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.RCTEventEmitter

/**
 * @class : PlayerErrorListener
 * @description : PlayerErrorListener wrapper that gathers the player events listening
 **/
class PlayerErrorListener(
    mEventEmitter: RCTEventEmitter?,
    webView: PlayerWebView?,
    handler: EventHandler
) :
    PlayerListener(
        mEventEmitter!!,
        webView!!,
        handler
    ), PlayerWebView.EventErrorListener {
    companion object {
        const val ON_PLAYER_ERROR = "onPlayerError"
    }

    /**
     * Only name and description are copied into the map.
     */
    override fun onError(name: String, description: String, data: Map<String, String>) {
        val map: WritableMap = Arguments.createMap()
        map.putString("name", name)
        map.putString("description", description)
        send(ON_PLAYER_ERROR, map)
    }
}
