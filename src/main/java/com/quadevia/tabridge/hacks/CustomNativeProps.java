/*
 * A UIBlock that, when run against the native view hierarchy, finds a view by the numeric "tag" in
 * the map and applies up to three focus settings from the same map. A missing map or tag, a
 * non-numeric tag, an unresolved view, or an IllegalViewOperationException rejects the promise.
 * Otherwise the promise resolves with the error map, which holds one message per failed setting
 * and is empty when all succeed. Each setter catches its own exceptions, so one bad value does not
 * stop the others.
 */
package com.quadevia.tabridge.hacks;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;

public class CustomNativeProps implements UIBlock {

    private static final String KEY_DESCENDANT_FOCUSABILITY = "descendantFocusability";
    private static final String VALUE_AFTER_DESCENDANTS = "afterDescendants";
    private static final String VALUE_BEFORE_DESCENDANTS = "beforeDescendants";
    private static final String VALUE_BLOCK_DESCENDANTS = "blockDescendants";
    private static final String KEY_FOCUSABLE_IN_TOUCH_MODE = "focusableInTouchMode";

    private static final String KEY_FOCUSABLE = "focusable";

    /**
     * Collects failures keyed by property name and is the resolve value. It is never cleared, so a
     * second execute would resolve with entries left over from the first.
     */
    private final WritableMap error;

    private final ReadableMap map;
    private final Promise promise;

    public CustomNativeProps(ReadableMap map, Promise promise) {
        this.map = map;
        this.promise = promise;
        error = Arguments.createMap();
    }

    /**
     * For a plain View, records "view is not a view group" under the property key and returns
     * false, since only ViewGroup has descendant focusability.
     */
    private boolean checkingViewInstance(View view, String property) {
        if (!(view instanceof ViewGroup)) {
            error.putString(property, "view is not a view group");
            return false;
        }
        return true;
    }

    private void setDescendantFocusability(View view) {
        try {
            if (map.hasKey(KEY_DESCENDANT_FOCUSABILITY)) {
                if (checkingViewInstance(view, KEY_DESCENDANT_FOCUSABILITY)) {
                    String value = map.getString(KEY_DESCENDANT_FOCUSABILITY);
                    // An unrecognised value leaves the view unchanged and adds no error entry. For
                    // example, {"tag": 42, "descendantFocusability": "blockDescendants"} on a
                    // plain View resolves with {"descendantFocusability": "view is not a view
                    // group"}.
                    if (VALUE_AFTER_DESCENDANTS.equals(value)) {
                        ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    } else if (VALUE_BEFORE_DESCENDANTS.equals(value)) {
                        ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                    } else if (VALUE_BLOCK_DESCENDANTS.equals(value)) {
                        ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error.putString(KEY_DESCENDANT_FOCUSABILITY, e.getMessage());
        }
    }

    private void setFocusableInTouchMode(View view) {
        try {
            if (map.hasKey(KEY_FOCUSABLE_IN_TOUCH_MODE)) {
                // A non-boolean value makes getBoolean throw, and the catch stores its message
                // under this key.
                view.setFocusableInTouchMode(map.getBoolean(KEY_FOCUSABLE_IN_TOUCH_MODE));
            }
        } catch (Exception e) {
            e.printStackTrace();
            error.putString(KEY_FOCUSABLE_IN_TOUCH_MODE, e.getMessage());
        }
    }

    private void setFocusable(View view) {
        try {
            if (map.hasKey(KEY_FOCUSABLE)) {
                view.setFocusable(map.getBoolean(KEY_FOCUSABLE));
            }
        } catch (Exception e) {
            e.printStackTrace();
            error.putString(KEY_FOCUSABLE, e.getMessage());
        }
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
            // Order matters here. focusable is applied last, and View.setFocusable(false) also
            // clears focusable-in-touch-mode, so focusable false overrides focusableInTouchMode
            // true in the same map.
            setDescendantFocusability(view);
            setFocusableInTouchMode(view);
            setFocusable(view);
            promise.resolve(error);
        } catch (IllegalViewOperationException e) {
            promise.reject(e);
        }
    }

}
