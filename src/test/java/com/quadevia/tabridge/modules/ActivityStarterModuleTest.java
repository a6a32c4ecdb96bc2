/*
 * Calls the activity starter module as JavaScript would, through the React context of a launched
 * splash activity, and checks what it resolves, rejects or passes on to the activity. Each call
 * gets its own two-slot array from the shared promise() helper; slot 0 takes a resolved value and
 * slot 1 a rejection map, which message() reads. Actions such as close, open URL, track and token
 * expiry go to the delegate set on the React fragment, while tap and prop changes act on the view
 * for a React tag and are checked only after idle() has run them.
 */
package com.quadevia.tabridge.modules;

import static com.rennotra.SplashActivityTest.idle;
import static com.rennotra.SplashActivityTest.launch;
import static com.rennotra.SplashActivityTest.promise;
import static com.rennotra.SplashActivityTest.react;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.quadevia.tabridge.TaFragment;
import com.quadevia.tabridge.TaReactNative;
import com.quadevia.tabridge.listeners.TaFragmentDelegate;
import com.rennotra.R;
import com.rennotra.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityStarterModuleTest {
    @After
    public void tearDown() {
        TaReactNative.destroy();
    }

    /**
     * Reads the message of the rejection stored in slot 1.
     */
    private static String message(Object[] result) {
        return ((ReadableMap) result[1]).getString("message");
    }

    @Test
    public void answersJsAndHandsActionsToTheActivityDelegate() {
        SplashActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        ActivityStarterModule module = react(activity).getNativeModule(ActivityStarterModule.class);
        Object[] actionMode = new Object[2];
        // Starting an action mode on the activity must make isActionModeVisible resolve with
        // result true.
        activity.onActionModeStarted(null);
        module.isActionModeVisible(promise(actionMode));
        assertTrue(((ReadableMap) actionMode[0]).getBoolean("result"));

        List<Object> handed = new ArrayList<>();
        ((TaFragment) activity.getSupportFragmentManager().findFragmentById(R.id.rnFragment)).setDelegate(new TaFragmentDelegate() {
            @Override
            public void recreate() {
            }

            @Override
            public boolean handleClose() {
                return handed.add("close");
            }

            @Override
            public boolean handleOpenUrl(String url) {
                return handed.add(url);
            }

            @Override
            public boolean handleTrackAction(Bundle trackData) {
                return handed.add(trackData.getString("action"));
            }

            @Override
            public boolean handleTokenExpired() {
                return handed.add("expired");
            }
        });
        Object[] close = new Object[2];
        module.onClose(promise(close));
        module.willOpenURL("https://rennotra.example.com/a", promise(new Object[2]));
        WritableMap track = Arguments.createMap();
        track.putString("action", "open_page");
        module.onTrackAction(track, promise(new Object[2]));
        module.onTokenExpired(promise(new Object[2]));
        // onClose resolves with the delegate's answer, true here.
        assertEquals(true, close[0]);
        assertEquals(List.of("close", "https://rennotra.example.com/a", "open_page", "expired"), handed);

        Object[] base64 = new Object[2];
        module.getBase64FromRes("icon_push", promise(base64));
        // Only the start of the Base64 text is checked, which is enough to show the resource was
        // read and encoded.
        assertTrue(((String) base64[0]).startsWith("iVBOR"));

        File target = activity.getFilesDir();
        Object[] copied = new Object[2];
        // Copies a bundled asset into the files directory; it resolves "done" and the copy must be
        // non-empty.
        module.assetsCopy("packages.txt", target.getPath(), promise(copied));
        assertEquals("done", copied[0]);
        assertTrue(new File(target, "packages.txt").length() > 0);

        Object[] orientation = new Object[2];
        module.isOrientationLocked(promise(orientation));
        assertEquals("PORTRAIT", ((ReadableMap) orientation[0]).getString("orientation"));
    }

    @Test
    public void removedAndUnsupportedCallsReject() {
        ActivityStarterModule module = react(launch(new Intent(Intent.ACTION_MAIN)).get()).getNativeModule(ActivityStarterModule.class);
        Object[] kindle = new Object[2];
        module.isKindle(promise(kindle));
        assertEquals("Is not kindle", message(kindle));
        Object[] start = new Object[2];
        module.startNewsmemory(Arguments.createMap(), promise(start));
        Object[] close = new Object[2];
        module.closeNativeNewsMemory(promise(close));
        assertEquals("NewsMemory was removed", message(start));
        assertEquals("NewsMemory was removed", message(close));
    }

    @Test
    public void uiBlocksActOnTheViewOfAReactTag() {
        SplashActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        ActivityStarterModule module = react(activity).getNativeModule(ActivityStarterModule.class);
        // The view with id 1 is the root that React tag 1 resolves to in the checks below.
        ViewGroup root = (ViewGroup) activity.findViewById(1);
        List<Integer> touches = new ArrayList<>();
        root.setOnTouchListener((view, event) -> touches.add(event.getAction()));
        Object[] tap = new Object[2];
        // A tap on tag 1 is sent to that view as a down and then an up event, while tag 999 has no
        // view and must reject.
        module.dispatchTap(1, 10f, 20f, promise(tap));
        Object[] unknown = new Object[2];
        module.dispatchTap(999, 10f, 20f, promise(unknown));

        WritableMap props = Arguments.createMap();
        props.putInt("tag", 1);
        props.putString("descendantFocusability", "blockDescendants");
        Object[] custom = new Object[2];
        module.setCustomNativeProps(props, promise(custom));
        Object[] missingTag = new Object[2];
        // A map without "tag" rejects, and so does a tag given as text instead of an integer.
        module.setCustomNativeProps(Arguments.createMap(), promise(missingTag));
        WritableMap textTag = Arguments.createMap();
        textTag.putString("tag", "1");
        Object[] wrongTag = new Object[2];
        module.setCustomOnTouch(textTag, promise(wrongTag));
        // The tap and prop calls run later on the UI side, so every check below waits for this
        // idle().
        idle();

        assertEquals("dispatched", tap[0]);
        assertEquals(List.of(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), touches);
        assertEquals("Trying to resolve view with tag 999 which doesn't exist", message(unknown));
        assertEquals(ViewGroup.FOCUS_BLOCK_DESCENDANTS, root.getDescendantFocusability());
        assertEquals("missing tag id", message(missingTag));
        assertEquals("tag id must be integer", message(wrongTag));
    }
}
