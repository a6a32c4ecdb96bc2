/*
 * Signals user interaction and leaving a view to a tracker class's static no-argument methods by
 * reflection; if that class is absent, it only logs.
 */
package com.quadevia.tabridge.hacks;

public class ChartbeatReflection extends BaseReflection {

    public static void userInteracted() {
        invoke("com.chartbeat.androidsdk.Tracker", "userInteracted", new Class[]{}, new Object[]{});
    }

    public static void userLeftView() {
        invoke("com.chartbeat.androidsdk.Tracker", "userLeftView", new Class[]{}, new Object[]{});
    }

}
