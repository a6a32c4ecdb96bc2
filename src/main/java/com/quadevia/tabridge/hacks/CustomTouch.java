/*
 * A UIBlock that finds a ViewGroup by the numeric "tag" in the map and replaces its touch
 * listener. The new listener hands events to the view's own onTouchEvent only when enough pointers
 * are down. The promise is rejected on a missing map or tag, a non-numeric tag, an unresolved
 * view, or a view that is not a ViewGroup. Once the listener is set, the promise resolves with an
 * empty map.
 */
package com.quadevia.tabridge.hacks;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;

public class CustomTouch implements UIBlock {

    private Promise promise;
    private ReadableMap map;

    public CustomTouch(ReadableMap map, Promise promise) {
        this.map = map;
        this.promise = promise;
    }

    @Override
    public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
        if (map == null) {
            promise.reject(new Throwable("missing map"));
            return;
        }
        if (!map.hasKey("tag")) {
            promise.reject(new Throwable("missing tag id"));
            return;
        }
        if (map.getType("tag") != ReadableType.Number) {
            promise.reject(new Throwable("tag id must be integer"));
            return;
        }
        int tag = map.getInt("tag");
        try {
            View view = nativeViewHierarchyManager.resolveView(tag);
            if (view == null) {
                promise.reject(new Throwable("view not found"));
                return;
            }
            if (!(view instanceof ViewGroup)) {
                promise.reject(new Throwable("view is not a view group"));
                return;
            }
            // minPointers is read from the map on every event, and without it min is -1, so every
            // event passes. With minPointers set to 2, a one-finger event returns false and is not
            // handled by this listener.
            view.setOnTouchListener((v, me) -> {
                int min = -1;
                if (map.hasKey("minPointers")) {
                    min = map.getInt("minPointers");
                }
                if (me.getPointerCount() >= min) {
                    return view.onTouchEvent(me);
                }
                return false;
            });
            promise.resolve(Arguments.createMap());
        } catch (IllegalViewOperationException e) {
            promise.reject(e);
        }
    }

}
