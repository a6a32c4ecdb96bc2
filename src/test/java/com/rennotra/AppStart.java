package com.rennotra;

import static com.rennotra.SplashActivityTest.launch;
import static com.rennotra.SplashActivityTest.react;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Starts the app as the launcher does, under Robolectric (README: "Start the app").
 * -Dlink=URL opens it with a deep link, -Dextras=key=value,key=value with intent extras.
 * Prints the props handed to JS and every call that reached JS; writes target/start-screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // A link replaces the launcher intent entirely, dropping the launcher category.
        if (!System.getProperty("link", "").isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("link")));
        }
        // Entries split on commas, and each entry splits at its first '='. A value may contain '='
        // but not ','. Entries without '=' are skipped, including the single empty entry when no
        // extras are given.
        for (String extra : System.getProperty("extras", "").split(",")) {
            if (extra.contains("=")) {
                intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
            }
        }
        SplashActivity activity = launch(intent).get();
        for (Object[] call : react(activity).getJSCalls()) {
            System.out.println("JS <- " + Arrays.toString(call));
        }
        View window = activity.getWindow().getDecorView();
        // createBitmap throws if the decor view has zero width or height.
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        // The path is relative to the working directory, so the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/start-screenshot.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start-screenshot.png " + window.getWidth() + "x" + window.getHeight());
    }
}
