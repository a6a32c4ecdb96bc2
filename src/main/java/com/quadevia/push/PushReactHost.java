/*
 * Obtains a ReactNativeHost by reflection. It loads a bridge class, takes its singleton from
 * getInstance, and calls getHost with the application and a null string. If the class or a method
 * is missing, a call fails, or the result is not a ReactNativeHost, the trace is printed and null
 * is returned, so callers must handle null.
 */
package com.quadevia.push;

import android.app.Application;

import com.facebook.react.ReactNativeHost;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PushReactHost {
  public static ReactNativeHost getReactNativeHost(Application app) {
    ReactNativeHost host = null;
    try {
      Class<?> taReactNative = Class.forName("com.quadevia.tabridge.TaReactNative");
      Method methode = taReactNative.getMethod("getInstance");
      // getInstance is called as a static method, hence the null receiver.
      Object taBridgeInstance = methode.invoke(null);

      Method methodeGetHost = taReactNative.getMethod("getHost", Application.class, String.class);
      host = (ReactNativeHost) methodeGetHost.invoke(taBridgeInstance, app, null);
    } catch (NoSuchMethodException | ClassNotFoundException | InvocationTargetException | IllegalAccessException | ClassCastException e) {
      e.printStackTrace();
    }

    return host;
  }
}
