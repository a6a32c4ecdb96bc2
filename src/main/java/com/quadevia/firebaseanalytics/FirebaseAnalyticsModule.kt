/*
 * Exposes Firebase Analytics to React Native JavaScript as promise-based bridge methods. Each
 * setter, and event logging, schedules its work through Tasks.call, gets the FirebaseAnalytics
 * singleton for the app context, then resolves the promise with an empty map or rejects it with
 * the caught exception. getInstance instead resolves with the app instance ID once Firebase's own
 * task completes.
 */
package com.quadevia.firebaseanalytics

import android.os.Bundle
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.google.android.gms.tasks.Tasks
import com.google.firebase.analytics.FirebaseAnalytics

@Suppress("unused")
class FirebaseAnalyticsModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    private var userId: String? = null

    @ReactMethod
    fun logEvent(name: String, data: ReadableMap, promise: Promise) {
        Tasks.call {
            try {
                // The JS object is converted into a Bundle so Firebase can read it as event
                // parameters.
                val b: Bundle? = Arguments.toBundle(data)
                FirebaseAnalytics.getInstance(reactApplicationContext).logEvent(name, b)
                // Resolving with an empty map gives JavaScript an object rather than a bare value.
                promise.resolve(Arguments.createMap())
            } catch (e: Exception) {
                promise.reject(e)
            }
        }
    }

    @ReactMethod
    fun setAnalyticsCollectionEnabled(enabled: Boolean, promise: Promise) {
        Tasks.call {
            try {
                FirebaseAnalytics.getInstance(reactApplicationContext).setAnalyticsCollectionEnabled(enabled)
                promise.resolve(Arguments.createMap())
            } catch (e: Exception) {
                promise.reject(e)
            }
        }
    }

    @ReactMethod
    fun setUserId(userId: String?, promise: Promise) {
        Tasks.call {
            try {
                this.userId = userId
                // Passing null clears the user ID that Firebase holds.
                FirebaseAnalytics.getInstance(reactApplicationContext).setUserId(userId)
                promise.resolve(Arguments.createMap())
            } catch (e: Exception) {
                promise.reject(e)
            }
        }
    }

    @ReactMethod
    fun setSessionTimeoutDuration(milliseconds: Long, promise: Promise) {
        Tasks.call {
            try {
                FirebaseAnalytics.getInstance(reactApplicationContext).setSessionTimeoutDuration(milliseconds)
                promise.resolve(Arguments.createMap())
            } catch (e: Exception) {
                promise.reject(e)
            }
        }
    }

    @ReactMethod
    fun resetAnalyticsData(promise: Promise) {
        Tasks.call {
            try {
                // Clears the analytics data stored on the device, so a later getInstance call may
                // return a different ID.
                FirebaseAnalytics.getInstance(reactApplicationContext).resetAnalyticsData()
                promise.resolve(Arguments.createMap())
            } catch (e: Exception) {
                promise.reject(e)
            }
        }
    }

    @ReactMethod
    fun getInstance(promise: Promise) {
        try {
            // appInstanceId is asynchronous, so the promise settles in the listener: resolved with
            // the ID on success, or rejected with the task's exception. The outer catch handles
            // only failures thrown before the listener is attached.
            FirebaseAnalytics.getInstance(reactApplicationContext).appInstanceId.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    promise.resolve(task.result)
                } else {
                    promise.reject(task.exception)
                }
            }
        } catch (e: Exception) {
            promise.reject(e)
        }
    }

    /**
     * JavaScript looks this module up under this name.
     */
    override fun getName(): String {
        return "FirebaseAnalytics"
    }
}
