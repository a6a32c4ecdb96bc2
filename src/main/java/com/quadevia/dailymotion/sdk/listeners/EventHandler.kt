package com.quadevia.dailymotion.sdk.listeners

import com.facebook.react.bridge.WritableMap

/**
 * @class : EventHandler
 * @description : EventHandler of the DmPlayerView events
 **/
interface EventHandler {
    /**
     * Capture the player event
     * @param {WritableMap} map - Map of the event details
     * @returns {Boolean} true if the method has been consumed by the handler
     **/
    fun onConsume(map: WritableMap): Boolean
}
