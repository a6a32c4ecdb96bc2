/*
 * Calls public static methods on classes looked up by name at runtime, so callers can reach a
 * library that may not be present. A missing class, a missing method, or an exception thrown by
 * the target is logged under "Reflection" rather than thrown.
 */
package com.quadevia.tabridge.hacks;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public class BaseReflection {

    /**
     * A null class from getInstance makes getMethod throw NullPointerException, which the catch
     * below handles. desc must match the declared parameter types exactly, and the null receiver
     * means only static methods can be called.
     */
    protected static void invoke(String className, String method, Class<?>[] desc, Object[] params) {
        Class<?> target = getInstance(className);
        try {
            Method methodToCall = target.getMethod(method, desc);
            methodToCall.invoke(null, params);
            Log.d("Reflection", method + " invoked");
            Log.d("Reflection", "with params type: " + Arrays.toString(desc));
        } catch (NullPointerException | IllegalAccessException | NoSuchMethodException |
                 InvocationTargetException e) {
            Log.d("Reflection", method + " > not found or went in error: " + e.getMessage());
        }
    }

    /**
     * Returns null when the class cannot be loaded.
     */
    protected static Class<?> getInstance(String className) {
        Class<?> tmpTarget = null;
        try {
            tmpTarget = Class.forName(className);
            Log.d("Reflection", className + "class found");
        } catch (ClassNotFoundException e) {
            Log.d("Reflection", "class not found: " + e.getMessage());
        }
        return tmpTarget;
    }

}
