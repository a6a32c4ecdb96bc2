/*
 * Checks that the web analytics module turns JavaScript calls into script calls on a page loaded
 * in its private WebView. Initialization loads the given HTML with a localhost base URL; each
 * later call is turned into one script call whose arguments are JSON-quoted strings, so quotes in
 * names and values are escaped. The module is created through a launched splash activity, and the
 * WebView is read by reflection. The error test covers values JSON cannot hold and starting
 * without an activity.
 */
package com.quadevia.webanalytics;

import static com.rennotra.SplashActivityTest.idle;
import static com.rennotra.SplashActivityTest.launch;
import static com.rennotra.SplashActivityTest.react;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.quadevia.tabridge.TaReactNative;
import com.rennotra.SplashActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebAnalyticsModuleTest {
    /**
     * The page declares an empty addProject function.
     */
    private static final String HTML = "<script>function addProject(name, config) {}</script>";
    private final List<Object> resolved = new ArrayList<>();
    private final List<ReadableMap> rejected = new ArrayList<>();
    private ActivityController<SplashActivity> controller;
    private WebAnalyticsModule module;

    @Before
    public void setUp() {
        controller = launch(new Intent(Intent.ACTION_MAIN));
        module = react(controller.get()).getNativeModule(WebAnalyticsModule.class);
    }

    @After
    public void tearDown() {
        TaReactNative.destroy();
    }

    private PromiseImpl promise() {
        return new PromiseImpl(args -> resolved.add(args[0]), args -> rejected.add((ReadableMap) args[0]));
    }

    /**
     * Reads the module's private "wb" field, so renaming that field breaks these tests.
     */
    private WebView webView() throws Exception {
        Field field = WebAnalyticsModule.class.getDeclaredField("wb");
        field.setAccessible(true);
        return (WebView) field.get(module);
    }

    private static WritableMap map(String key, String value) {
        WritableMap map = Arguments.createMap();
        map.putString(key, value);
        return map;
    }

    @Test
    public void jsDrivesThePageInTheWebView() throws Exception {
        module.debugMode(true);
        module.setUserId("reader \"1\"", promise());
        module.initializeWebMode(HTML, promise());
        idle();
        ShadowWebView web = shadowOf(webView());
        assertEquals(HTML, web.getLastLoadDataWithBaseURL().data);
        assertEquals("http://localhost", web.getLastLoadDataWithBaseURL().baseUrl);
        // Only one promise has resolved so far, and errorPaths shows initializeWebMode does not
        // resolve on load alone, so this one is setUserId; initialization resolves once the page
        // has finished.
        assertEquals(1, resolved.size());
        // the page has loaded: the WebView tells its client
        web.getWebViewClient().onPageFinished(webView(), "http://localhost");
        assertEquals(2, resolved.size());

        module.addInstance(map("name", "main"), promise());
        idle();
        // The config merges the instance map with debug mode and the user id set earlier; the
        // quotes in the id are escaped once inside the JSON and again when the whole JSON is
        // quoted as one string argument.
        String config = "{\"name\":\"main\",\"debug_mode\":true,\"user_id\":\"reader \\\"1\\\"\"}";
        assertEquals("addProject(\"main\", " + JSONObject.quote(config) + ")", web.getLastEvaluatedJavascript());
        module.removeInstance("it's \"main\"", promise());
        idle();
        assertEquals("deleteProject(\"it's \\\"main\\\"\")", web.getLastEvaluatedJavascript());
        module.logEvent("open", map("id", "7"), promise());
        idle();
        assertEquals("logEvent(\"open\", \"{\\\"id\\\":\\\"7\\\"}\")", web.getLastEvaluatedJavascript());
        module.logPageView(map("page", "news"), promise());
        idle();
        assertEquals("logPageView(\"{\\\"page\\\":\\\"news\\\"}\")", web.getLastEvaluatedJavascript());
        module.logScreenView(map("screen", "home"), promise());
        idle();
        assertEquals("logScreenView(\"{\\\"screen\\\":\\\"home\\\"}\")", web.getLastEvaluatedJavascript());
        // Two resolutions plus the five calls since then make seven.
        assertEquals(7, resolved.size());
        assertTrue(rejected.isEmpty());
    }

    @Test
    public void errorPaths() throws Exception {
        // a value JSON can't hold: rejected, nothing evaluated
        module.initializeWebMode(HTML, promise());
        idle();
        WritableMap nan = Arguments.createMap();
        // NaN cannot be written as JSON, so each log call must reject before any script is
        // evaluated.
        nan.putDouble("value", Double.NaN);
        module.logEvent("open", nan, promise());
        module.logPageView(nan, promise());
        module.logScreenView(nan, promise());
        idle();
        assertEquals(3, rejected.size());
        assertNull(shadowOf(webView()).getLastEvaluatedJavascript());

        // JS calls from its own thread: the activity is destroyed before the WebView is made
        controller.pause().stop();
        // The call is made from another thread and its work is posted to the main looper;
        // destroying the activity before idle() runs it leaves no activity to build the WebView.
        Thread js = new Thread(() -> module.initializeWebMode(HTML, promise()));
        js.start();
        js.join();
        controller.destroy();
        idle();
        assertEquals("Can't initialize WebView, missing activity context", rejected.get(3).getString("message"));

        // no activity at all: rejected, the WebView stays
        module.initializeWebMode("<p>other</p>", promise());
        idle();
        // With no activity the call rejects, and the WebView keeps the page it loaded earlier.
        assertEquals(HTML, shadowOf(webView()).getLastLoadDataWithBaseURL().data);
        assertEquals("Can't initialize WebView, missing activity context", rejected.get(4).getString("message"));
        assertTrue(resolved.isEmpty());
    }
}
