/*
 * Forwards SDK initialisation, resume, pause and configuration changes to static methods of a
 * class looked up by name; if that class is absent, it logs instead of failing.
 */
package com.quadevia.tabridge.hacks;

import android.content.Context;
import android.content.res.Configuration;

public class NativoReflection extends BaseReflection {

    /**
     * The Class array must name the declared parameter types exactly, here Context, for getMethod
     * to find the method.
     */
    public static void init(Context context) {
        invoke("net.nativo.sdk.NativoSDK", "init", new Class[] { Context.class }, new Object[] { context });
    }

    public static void onResume() {
        invoke("net.nativo.sdk.NativoSDK", "onResume", new Class[] {}, new Object[] {});
    }

    public static void onPause() {
        invoke("net.nativo.sdk.NativoSDK", "onPause", new Class[] {}, new Object[] {});
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        invoke("net.nativo.sdk.NativoSDK", "onConfigurationChanged", new Class[] { Configuration.class }, new Object[] { newConfig });
    }

}
