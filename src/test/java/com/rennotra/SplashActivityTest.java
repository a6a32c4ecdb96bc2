/*
 * Robolectric tests that start SplashActivity with different intents and check what the React
 * context records. They check that the activity hosts a React app and passes on launch links, new
 * intents, keys, back presses, configuration changes, activity results and permission results, and
 * that a saved JS bundle is reused or dropped by app version. launch() takes the activity to
 * resumed and drains the main looper, react() fetches the current context from the TaReactNative
 * singleton, lastEvent() reads the recorded JS calls, and promise() captures how a native module
 * settles. The singleton outlives activities, which the first test relies on, so tearDown destroys
 * it after every test.
 */
package com.rennotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.hardware.display.DisplayManagerGlobal;
import android.view.Display;
import android.view.DisplayInfo;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.quadevia.tabridge.TaFragment;
import com.quadevia.tabridge.TaReactNative;
import com.quadevia.tabridge.modules.ActivityStarterModule;
import com.quadevia.tabridge.utils.TaLang;
import com.quadevia.utils.TaUtilsModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The controller of the most recent start(); tests that restart the activity or send new
     * intents drive the newest activity through it.
     */
    private ActivityController<SplashActivity> controller;

    @After
    public void tearDown() {
        // Without this, the host and its React context would carry into the next test, since they
        // outlive the activity, as the restart in the first test shows.
        TaReactNative.destroy();
    }

    public static ActivityController<SplashActivity> launch(Intent intent) {
        // setup() takes the activity through create, start and resume to visible, so the React
        // host has been resumed before the looper is drained.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        // Work the activity posts to the main looper while starting would otherwise not have run
        // when the caller asserts.
        idle();
        return controller;
    }

    private SplashActivity start(Intent intent) {
        controller = launch(intent);
        return controller.get();
    }

    public static void idle() {
        // Runs the main looper's due tasks, so messages posted by the code under test are handled
        // before a test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static ReactContext react(Activity activity) {
        // Null until that host has created its React context.
        return TaReactNative.getInstance().getHost(activity.getApplication(), null).getReactInstanceManager().getCurrentReactContext();
    }

    // the data of the last event JS received under that name
    public static Object lastEvent(ReactContext context, String name) {
        // Index 1 of each recorded call is its name and its last element is its data. Later
        // matches overwrite earlier ones, so of two onKeyDown calls the second one's data is
        // returned, and null is returned when none was recorded.
        Object data = null;
        for (Object[] call : context.getJSCalls()) {
            if (name.equals(call[1])) {
                data = call[call.length - 1];
            }
        }
        return data;
    }

    // {value, error}: what JS's promise got
    public static PromiseImpl promise(Object[] result) {
        // The resolve callback puts the value in result[0] and the reject callback puts the error
        // map in result[1]. A slot stays null if the promise is not settled that way, so a test
        // reads result[0] only after the call that settles it.
        return new PromiseImpl(args -> result[0] = args[0], args -> result[1] = args[0]);
    }

    private ReadableMap initialProps(SplashActivity activity) {
        // The app's start reaches JS as a call named "RennoTra" that carries the run parameters.
        // If none was recorded, the cast yields null and getMap throws NullPointerException.
        return ((ReadableMap) lastEvent(react(activity), "RennoTra")).getMap("initialProps");
    }

    @Test
    public void startHostsTheReactAppWithTheBuildProps() {
        SplashActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // Starting the activity leaves a dialog showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Masking with SOFT_INPUT_MASK_ADJUST keeps only the adjust bits, so state flags in the
        // same field do not affect the comparison.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
                activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        // The React app is hosted in a TaFragment placed in the rnFragment container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.rnFragment) instanceof TaFragment);

        ReadableMap props = initialProps(activity);
        assertEquals("1.0.0", props.getString("appVersionName"));
        assertEquals("RENNOTRA", props.getString("pSetup"));
        // A MAIN intent carries no link, so no url prop is passed.
        assertFalse(props.hasKey("url"));

        ReactContext context = react(activity);
        assertNotNull(context.getNativeModule(TaUtilsModule.class));
        // the fragment is the module's listener: the globals are the fragment's props
        Object[] result = new Object[2];
        // The promise settles within the call, since result[0] is read on the next line without
        // idling.
        context.getNativeModule(ActivityStarterModule.class).initializeGlobals(promise(result));
        ReadableMap globals = (ReadableMap) result[0];
        assertEquals("rennotra.example.com", globals.getString("universalLinks"));
        assertTrue(globals.hasKey("densityDPI"));

        // started again while the React context lives on: the new fragment is the listener
        controller.pause().stop().destroy();
        SplashActivity again = start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://rennotra.example.com/edition/5")));
        // The same module of the old context is asked again; the url of the second start's VIEW
        // intent in its answer shows that the new fragment now supplies the globals.
        context.getNativeModule(ActivityStarterModule.class).initializeGlobals(promise(result));
        assertEquals("https://rennotra.example.com/edition/5", ((ReadableMap) result[0]).getString("url"));
        // One React context serves both activities.
        assertEquals(context, react(again));

        // the languages the app is put in, and their direction
        assertEquals(new Locale("es", "ES"), TaLang.getLanguage("spanish"));
        assertTrue(TaLang.isRTL("ar"));
        assertFalse(TaLang.isRTL("it"));
    }

    @Test
    public void launchIntentsBecomeTheUrlProp() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://rennotra.example.com/edition/12"));
        SplashActivity activity = start(link);
        // A VIEW link on the universal-link host becomes the url initial prop unchanged.
        assertEquals("https://rennotra.example.com/edition/12", initialProps(activity).getString("url"));

        controller.newIntent(new Intent().putExtra("path", "article").putExtra("id", "7"));
        idle();
        String url = ((ReadableMap) lastEvent(react(activity), "onNewIntent")).getString("url");
        // Passing url as the message shows the actual value when the assertion fails.
        assertTrue(url, url.startsWith("rennotra://article/?"));
        assertTrue(url, url.contains("id=7&"));
    }

    @Test
    public void onlyTheUniversalLinkHostAPathOrAMachineWithItsSetupCount() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://other.example.com/x"));
        // Nothing here yields a url: the link's host is not the universal-link host, the path
        // extra is empty, and the machine extra comes without pSetup.
        SplashActivity activity = start(intent.putExtra("path", "").putExtra("machine", "m1"));
        assertFalse(initialProps(activity).hasKey("url"));

        controller.newIntent(new Intent().putExtra("machine", "m1").putExtra("pSetup", "P"));
        idle();
        String url = ((ReadableMap) lastEvent(react(activity), "onNewIntent")).getString("url");
        assertTrue(url, url.startsWith("rennotra://load/?") && url.contains("pSetup=P&"));
    }

    @Test
    public void keysAndUserInteractionReachJs() {
        SplashActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // The handlers are called directly rather than through a dispatched key event, and each
        // one's keyCode reaches JS in its own event.
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.onKeyUp(KeyEvent.KEYCODE_B, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_B));
        activity.onUserInteraction();
        idle();
        ReactContext context = react(activity);
        assertEquals(KeyEvent.KEYCODE_A, ((ReadableMap) lastEvent(context, "onKeyDown")).getInt("keyCode"));
        assertEquals(KeyEvent.KEYCODE_B, ((ReadableMap) lastEvent(context, "onKeyUp")).getInt("keyCode"));
        // Only that an onUserInteract event was sent is checked, not its data.
        assertNotNull(lastEvent(context, "onUserInteract"));
    }

    @Test
    public void backConfigurationResultsAndPermissionsPassToTheReactHost() {
        SplashActivity activity = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        ReactContext context = react(activity);
        // With a React context present, the press goes to JS as a hardwareBackPress event instead
        // of being handled natively.
        activity.getOnBackPressedDispatcher().onBackPressed();
        // JS doesn't handle the press: it hands it back, and the launcher's root activity goes to the back
        context.getNativeModule(DeviceEventManagerModule.class).invokeDefaultBackPressHandler();
        idle();
        // Exactly one event is expected: the press is sent to JS once, and the default handler
        // does not send it again.
        assertEquals(1, context.getJSCalls().stream().filter(call -> "hardwareBackPress".equals(call[1])).count());
        assertTrue(shadowOf(activity).isTaskMovedToBack());

        Configuration dark = new Configuration(activity.getResources().getConfiguration());
        // Only the night bits of uiMode are read, so NIGHT_YES combined with the normal type
        // reports "dark".
        dark.uiMode = Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL;
        controller.configurationChange(dark);
        assertEquals("dark", ((ReadableMap) lastEvent(context, "appearanceChanged")).getString("colorScheme"));

        List<Integer> results = new ArrayList<>();
        // The listener joins the React context directly, so a result passed along by the activity,
        // its delegate and the host reaches it with its request code.
        context.addActivityEventListener(new ActivityEventListener() {
            @Override
            public void onActivityResult(Activity from, int requestCode, int resultCode, Intent data) {
                results.add(requestCode);
            }

            @Override
            public void onNewIntent(Intent intent) {
            }
        });
        Intent pick = new Intent(Intent.ACTION_PICK);
        activity.startActivityForResult(pick, 42);
        // Robolectric delivers the result to the activity's onActivityResult as if the picker had
        // returned.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertEquals(List.of(42), results);

        List<Integer> granted = new ArrayList<>();
        // The three-argument form takes a listener; the activity must call it back from
        // onRequestPermissionsResult with the request code and the grants.
        activity.requestPermissions(new String[]{"android.permission.CAMERA"}, 7, (code, permissions, grants) -> {
            granted.add(code);
            granted.add(grants[0]);
            return true;
        });
        idle();
        // Robolectric records the request, and its code and permissions are fed back with a single
        // grant.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of(7, PackageManager.PERMISSION_GRANTED), granted);
    }

    @Test
    public void savedBundleIsUsedAfterRestartWhileItsAppVersionMatches() throws Exception {
        SplashActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // An empty file will do, since only its path is stored and checked.
        File bundle = new File(activity.getFilesDir(), "main.jsbundle");
        assertTrue(bundle.createNewFile());
        ActivityStarterModule module = react(activity).getNativeModule(ActivityStarterModule.class);
        // "1.0.0" matches the appVersionName passed as a prop, which keeps the bundle in use.
        module.saveBundleName(bundle.getPath(), "1.0.0", promise(new Object[2]));
        Object[] saved = new Object[2];
        module.getBundleName(promise(saved));
        assertEquals(bundle.getPath(), ((ReadableMap) saved[0]).getString("bundleName"));

        Object[] restarted = new Object[2];
        // Restarting resolves the promise and rebuilds the host, so the host fetched afterwards
        // uses the saved path as its bundle file.
        module.restartReactContext(promise(restarted));
        idle();
        assertNotNull(restarted[0]);
        // The activity is taken from the controller again after the restart.
        SplashActivity recreated = controller.get();
        assertEquals(bundle.getPath(), TaReactNative.getInstance().getHost(recreated.getApplication(), null)
                .getReactInstanceManager().getJSBundleFile());
        // New initial props were recorded, so the app was started again.
        assertNotNull(initialProps(recreated));
    }

    @Test
    public void aBundleSavedForAnotherAppVersionIsDropped() throws Exception {
        SplashActivity activity = start(new Intent(Intent.ACTION_MAIN));
        File bundle = new File(activity.getFilesDir(), "old.jsbundle");
        assertTrue(bundle.createNewFile());
        // A bundle is recorded for version 0.9.0 while the app is at 1.0.0.
        TaReactNative.setBundleName(activity, bundle.getPath());
        TaReactNative.setBundleVersion(activity, "0.9.0");
        // The host is dropped so that getHost below builds a new one, this time with "1.0.0" as
        // the version to check against.
        TaReactNative.destroy();
        // Because 0.9.0 differs from 1.0.0, the default asset bundle is used and the stored name
        // is cleared to "".
        assertEquals("assets://index.android.bundle", TaReactNative.getInstance().getHost(activity.getApplication(), "1.0.0")
                .getReactInstanceManager().getJSBundleFile());
        assertEquals("", TaReactNative.getBundleName(activity));
    }

    @Test
    public void isEInkFollowsTheDisplayRefreshRate() {
        SplashActivity activity = start(new Intent(Intent.ACTION_MAIN));
        TaUtilsModule module = react(activity).getNativeModule(TaUtilsModule.class);
        Object[] lcd = new Object[2];
        module.isEInk(promise(lcd));
        // The default Robolectric display reports false.
        assertEquals(false, lcd[0]);
        DisplayInfo info = DisplayManagerGlobal.getInstance().getDisplayInfo(Display.DEFAULT_DISPLAY);
        info.refreshRateOverride = 5f;
        // The changed info is handed to the DisplayManagerGlobal shadow's changeDisplay, called by
        // reflection, so the default display now reports a refresh rate of 5.
        ReflectionHelpers.callInstanceMethod(Shadow.extract(DisplayManagerGlobal.getInstance()), "changeDisplay",
                ClassParameter.from(int.class, Display.DEFAULT_DISPLAY), ClassParameter.from(DisplayInfo.class, info));
        Object[] eInk = new Object[2];
        module.isEInk(promise(eInk));
        // With the rate at 5, isEInk resolves true.
        assertEquals(true, eInk[0]);
    }
}
