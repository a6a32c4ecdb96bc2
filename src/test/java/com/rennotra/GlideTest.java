/*
 * Checks that Glide, when used in the app, goes through the app's generated request type, decodes
 * and resizes images, and registers OkHttp for URL loads. A small red PNG is written to the cache,
 * loaded into an ImageView at a larger size, and read back once the load completes. Loading
 * finishes on other threads, so the test keeps idling the main looper and sleeping until a
 * drawable appears.
 */
package com.rennotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.quadevia.tabridge.TaReactNative;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GlideTest {
    @After
    public void tearDown() {
        // Resets the Glide singleton so the next test builds its registry again.
        Glide.tearDown();
        TaReactNative.destroy();
    }

    @Test
    public void glideLoadsThroughTheAppsRequestsAndModule() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        File file = new File(activity.getCacheDir(), "red.png");
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The cast works only if the app's generated requests class is in use.
        GlideRequests requests = (GlideRequests) Glide.with(activity);
        ImageView view = new ImageView(activity);
        requests.load(file).override(8, 8).into(view);
        // Waits up to 100 rounds of 50 ms, about five seconds, running main-looper tasks so the
        // finished load can set the drawable.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The 4x4 source is scaled to the 8x8 override, so pixel (4, 4) lies inside it and must
        // still be red.
        assertEquals(8, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(4, 4));

        // the app's module registered its components, and URLs load through OkHttp
        assertFalse(ShadowLog.getLogsForTag("UNSAFE_GLIDE_MODULE").isEmpty());
        boolean okHttp = false;
        // At least one model loader for an http URL must be an OkHttp loader.
        for (ModelLoader<GlideUrl, ?> loader : Glide.get(activity).getRegistry().getModelLoaders(new GlideUrl("http://127.0.0.1/a.png"))) {
            okHttp |= loader instanceof OkHttpUrlLoader;
        }
        assertTrue(okHttp);
    }
}
