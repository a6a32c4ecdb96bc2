/*
 * Drives the analytics native module the way JavaScript would, through the React context of a
 * launched splash activity, and checks that each call lands on the analytics instance obtained for
 * that same activity. Module calls only queue their work, so promises stay unresolved until idle()
 * runs the pending tasks, and every check on results comes after an idle(). All outcomes go into
 * one shared list in call order, so later checks read results by position.
 */
package com.quadevia.firebaseanalytics;

import static com.rennotra.SplashActivityTest.idle;
import static com.rennotra.SplashActivityTest.launch;
import static com.rennotra.SplashActivityTest.react;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.WritableMap;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quadevia.tabridge.TaReactNative;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebaseAnalyticsModuleTest {
    /**
     * Filled in call order by every promise from promise(); indices 6 and 8 below depend on
     * exactly how many calls came before.
     */
    private final List<Object> resolved = new ArrayList<>();

    @After
    public void tearDown() {
        // Releases the React instance held by TaReactNative after each test.
        TaReactNative.destroy();
    }

    private PromiseImpl promise() {
        // A rejection is stored as a string prefixed with "rejected ", so it still counts toward
        // the size checks but can never equal a 32-character id.
        return new PromiseImpl(args -> resolved.add(args[0]), args -> resolved.add("rejected " + args[0]));
    }

    @Test
    public void jsCallsReachAnalytics() {
        Activity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        FirebaseAnalyticsModule module = react(activity).getNativeModule(FirebaseAnalyticsModule.class);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);

        WritableMap data = Arguments.createMap();
        data.putString("article", "7");
        data.putDouble("page", 3);
        module.logEvent("open_article", data, promise());
        module.setUserId("reader-1", promise());
        module.setSessionTimeoutDuration(60000, promise());
        // The three calls have only queued their work, so nothing is resolved until idle() runs
        // it.
        assertTrue(resolved.isEmpty());
        idle();
        assertEquals(3, resolved.size());
        List<Pair<String, Bundle>> events = analytics.getEvents();
        assertEquals(1, events.size());
        assertEquals("open_article", events.get(0).first);
        assertEquals("7", events.get(0).second.getString("article"));
        assertEquals(3.0, events.get(0).second.getDouble("page"), 0);
        assertEquals("reader-1", analytics.getUserId());
        assertEquals(60000, analytics.getSessionTimeoutDuration());

        // while collection is off, events resolve but are not kept
        module.setAnalyticsCollectionEnabled(false, promise());
        module.logEvent("dropped", Arguments.createMap(), promise());
        module.setAnalyticsCollectionEnabled(true, promise());
        idle();
        // The three calls above bring the count from 3 to 6, while the event count stays at 1, so
        // the "dropped" event was resolved but not recorded.
        assertEquals(6, resolved.size());
        assertEquals(1, analytics.getEvents().size());

        module.getInstance(promise());
        idle();
        // Index 6 is the seventh resolution, the first getInstance result after the six earlier
        // calls.
        String id = (String) resolved.get(6);
        assertEquals(32, id.length());
        module.resetAnalyticsData(promise());
        idle();
        assertTrue(analytics.getEvents().isEmpty());
        assertNull(analytics.getUserId());
        module.getInstance(promise());
        idle();
        // Reset resolves at index 7 and the second getInstance at index 8, for nine in total; its
        // id must differ from the one read before the reset.
        assertEquals(9, resolved.size());
        assertNotEquals(id, resolved.get(8));
        assertEquals(32, ((String) resolved.get(8)).length());
    }
}
