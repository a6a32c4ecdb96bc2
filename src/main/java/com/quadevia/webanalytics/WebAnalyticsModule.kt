/*
 * A React Native module that forwards analytics calls from JavaScript to a hidden WebView running
 * caller-supplied HTML. initializeWebMode must run first, because until it does wb is null and
 * every forwarded call is silently dropped by the wb? checks. Each logging method converts its
 * ReadableMap to a JSONObject, then posts a JavaScript function call onto the UI thread.
 * debugModeEnabled and userId are read only when an instance is added, so changing them affects
 * only instances added afterwards.
 */
package com.quadevia.webanalytics

import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import org.json.JSONException
import org.json.JSONObject

@Suppress("unused")
class WebAnalyticsModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    /**
     * Copied into each instance config as debug_mode at add time, so toggling it later leaves
     * existing instances unchanged.
     */
    private var debugModeEnabled: Boolean = false

    /**
     * Replaced on every initializeWebMode call.
     */
    private var wb: WebView? = null
    /**
     * When null or empty, no user_id key is added to instance configs.
     */
    private var userId: String? = null

    @ReactMethod
    fun debugMode(enabled: Boolean) {
        debugModeEnabled = enabled
        // WebView calls must run on the UI thread; with no activity the flag is still stored but
        // content debugging is not toggled.
        currentActivity?.runOnUiThread {
            WebView.setWebContentsDebuggingEnabled(enabled)
        }
    }

    @ReactMethod
    fun logEvent(name: String, data: ReadableMap, promise: Promise) {
        try {
            val o = Utils.convertMapToJson(data)
            logEventToWb(name, o)
            // Resolves once the JavaScript call is queued, before the page runs it, so errors
            // inside the page never reach this promise.
            promise.resolve(Arguments.createMap())
        } catch (e: Exception) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun logPageView(data: ReadableMap, promise: Promise) {
        try {
            val o = Utils.convertMapToJson(data)
            logPageViewToWb(o)
            promise.resolve(Arguments.createMap())
        } catch (e: Exception) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun logScreenView(data: ReadableMap, promise: Promise) {
        try {
            val o = Utils.convertMapToJson(data)
            logScreenViewToWb(o)
            promise.resolve(Arguments.createMap())
        } catch (e: Exception) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun setUserId(userId: String?, promise: Promise) {
        try {
            this.userId = userId
            promise.resolve(Arguments.createMap())
        } catch (e: Exception) {
            promise.reject(e)
        }
    }

    @ReactMethod
    @Throws(JSONException::class)
    fun addInstance(config: ReadableMap, promise: Promise) {
        // The whole config, name included, is serialized, and then debug_mode and user_id are
        // added to it.
        val name = config.getString("name")
        val o = Utils.convertMapToJson(config)
        addInstanceToWb(name, o)
        promise.resolve(Arguments.createMap())
    }

    @ReactMethod
    fun removeInstance(name: String, promise: Promise) {
        removeInstanceFromWb(name)
        promise.resolve(Arguments.createMap())
    }

    @ReactMethod
    fun initializeWebMode(html: String, promise: Promise) {
        // runOnUiThread returns Unit, so the elvis branch runs only when currentActivity is null.
        currentActivity?.runOnUiThread {
            try {
                // Checked again because the activity may be gone by the time the UI thread runs
                // this block.
                if (currentActivity == null) {
                    promise.reject(Exception("Can't initialize WebView, missing activity context"))
                    return@runOnUiThread
                }

                val b = WebView(currentActivity!!)
                b.settings.javaScriptEnabled = true
                b.settings.allowContentAccess = true
                b.settings.allowFileAccess = true
                b.settings.allowFileAccessFromFileURLs = true
                b.settings.allowUniversalAccessFromFileURLs = true
                b.settings.databaseEnabled = true
                b.settings.domStorageEnabled = true
                b.webViewClient = object : WebViewClient() {
                    override fun onPageFinished(webView: WebView, url: String) {
                        super.onPageFinished(webView, url)

                        // The promise settles only after the HTML has loaded, so callers can await
                        // readiness before adding instances.
                        promise.resolve(Arguments.createMap())
                    }
                }
                b.webChromeClient = WebChromeClient()
                b.loadDataWithBaseURL("http://localhost", html, "text/html", "UTF-8", null)

                // wb is switched here, before the new page finishes loading, and the previous
                // WebView is destroyed first.
                wb?.destroy()
                wb = b
            } catch (e: Exception) {
                e.printStackTrace()

                promise.reject(e)
            }
        } ?: promise.reject(Exception("Can't initialize WebView, missing activity context"))
    }

    /**
     * The name under which JavaScript finds this module in NativeModules.
     */
    override fun getName(): String {
        return "WebAnalytics"
    }

    @Throws(JSONException::class)
    private fun addInstanceToWb(name: String?, config: JSONObject) {
        // For config {"name":"a"}, debug on and userId "u1", the page receives
        // {"name":"a","debug_mode":true,"user_id":"u1"}.
        config.put("debug_mode", debugModeEnabled)
        if (!userId.isNullOrEmpty()) {
            config.put("user_id", userId)
        }
        // Both arguments arrive in the page as strings, so addProject receives the config as JSON
        // text, not as an object.
        currentActivity?.runOnUiThread {
            // Arguments are passed as escaped JavaScript string literals
            wb?.evaluateJavascript("addProject(${JSONObject.quote(name.toString())}, ${JSONObject.quote(config.toString())})", null)
        }
    }

    private fun removeInstanceFromWb(name: String) {
        currentActivity?.runOnUiThread {
            wb?.evaluateJavascript("deleteProject(${JSONObject.quote(name)})", null)
        }
    }

    private fun logEventToWb(name: String, data: JSONObject) {
        currentActivity?.runOnUiThread {
            // For name "click" and data {"x":1}, the page runs logEvent("click", "{\"x\":1}").
            wb?.evaluateJavascript("logEvent(${JSONObject.quote(name)}, ${JSONObject.quote(data.toString())})", null)
        }
    }

    private fun logPageViewToWb(data: JSONObject) {
        currentActivity?.runOnUiThread {
            wb?.evaluateJavascript("logPageView(${JSONObject.quote(data.toString())})", null)
        }
    }

    private fun logScreenViewToWb(data: JSONObject) {
        currentActivity?.runOnUiThread {
            wb?.evaluateJavascript("logScreenView(${JSONObject.quote(data.toString())})", null)
        }
    }
}
