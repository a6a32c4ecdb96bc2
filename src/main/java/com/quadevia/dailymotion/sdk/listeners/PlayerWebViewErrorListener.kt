/*
 * Turns each web view failure reported through PlayerWebView.WebViewErrorListener into a React
 * Native map with "code" and "description" entries. It passes that map to the inherited send under
 * the single event name onPlayerWebViewError. The emitter and web view are forced non-null with !!
 * before reaching the PlayerListener constructor, so constructing with either null throws. Each
 * callback builds a fresh map, so calls share no state.
 */
package com.quadevia.dailymotion.sdk.listeners

import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import com.dailymotion.android.player.sdk.PlayerWebView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.RCTEventEmitter

/**
 * @class : PlayerWebViewErrorListener
 * @description : PlayerWebViewErrorListener wrapper that gathers the webview events listening
 **/
class PlayerWebViewErrorListener(
    mEventEmitter: RCTEventEmitter?,
    webView: PlayerWebView?,
    handler: EventHandler
) :
    PlayerListener(
        mEventEmitter!!,
        webView!!,
        handler
    ), PlayerWebView.WebViewErrorListener {
    /**
     * Every callback here reports under this one name, so JavaScript listeners tell error sources
     * apart only by the code and description values.
     */
    companion object {
        const val ON_PLAYER_WEBVIEW_ERROR = "onPlayerWebViewError"
    }

    /**
     * Gets called when there is an error loading a web resource.
     */
    override fun onErrorReceived(
        webView: WebView?,
        webResourceRequest: WebResourceRequest?,
        webResourceError: WebResourceError?
    ) {

        val map: WritableMap = Arguments.createMap()
        // When the error object is null the map stays empty, but the event is still sent.
        webResourceError?.let {
            map.putInt("code", it.errorCode)
            map.putString("description", it.description as String)
        }
        send(ON_PLAYER_WEBVIEW_ERROR, map)

    }

    /**
     * Gets called when there is an error loading a web resource.
     */
    override fun onErrorReceived(
        webView: WebView?,
        code: Int,
        description: String?,
        failingUrl: String?
    ) {
        // Send event
        val map: WritableMap = Arguments.createMap()
        // In this callback form the code and description arrive as separate arguments and go into
        // the map unchanged; description may be null.
        map.putInt("code", code)
        map.putString("description", description)
        send(ON_PLAYER_WEBVIEW_ERROR, map)

    }

    /**
     * This will get called in the case of URL requests.
     */
    override fun onReceivedHttpError(
        webView: WebView?,
        webResourceRequest: WebResourceRequest?,
        webResourceResponse: WebResourceResponse?
    ) {

        // Send event
        val map: WritableMap = Arguments.createMap()
        // For HTTP errors the code is the response status, such as 404, and the description is its
        // reason phrase; a null response yields an empty map that is still sent.
        webResourceResponse?.let {
            map.putInt("code", it.statusCode)
            map.putString("description", it.reasonPhrase)
        }
        send(ON_PLAYER_WEBVIEW_ERROR, map)

    }

    /**
     * Gets called when there was an SSL error.
     */
    override fun onReceivedSslError(
        webView: WebView?,
        sslErrorHandler: SslErrorHandler?,
        sslError: SslError?
    ) {

        // A null SslError sends nothing, unlike the other callbacks, which send an empty map.
        sslError?.let {
            // Only the primary error is turned into text; any SslError constant not listed falls
            // through to the generic message.
            val message: String = when(sslError.primaryError) {
                SslError.SSL_NOTYETVALID -> "The certificate is not yet valid."
                SslError.SSL_EXPIRED -> "The certificate has expired."
                SslError.SSL_IDMISMATCH -> "The certificate Hostname mismatch."
                SslError.SSL_UNTRUSTED -> "The certificate authority is not trusted."
                else -> "SSL generic error"
            }

            // Send event
            val map: WritableMap = Arguments.createMap()
            // The raw SslError constant is sent as the code, so an expired certificate reports the
            // value of SSL_EXPIRED beside its message.
            map.putInt("code", sslError.primaryError)
            map.putString("description", message)
            send(ON_PLAYER_WEBVIEW_ERROR, map)

        }
    }

    /**
     * Failed url load
     */
    override fun onShouldOverrideUrlLoadingFailed(e: Exception) {
        val map: WritableMap = Arguments.createMap()
        // The code here is the exception's hash code, which varies per exception instance rather
        // than naming a failure type; the message may be null.
        map.putInt("code", e.hashCode())
        map.putString("description", e.message)
        send(ON_PLAYER_WEBVIEW_ERROR, map)
    }


}
