/*
 * Gives each test a freshly launched app and the steps JS would take. startApp empties three
 * manager singletons, launches SplashActivity and keeps its React context, UIManager and cache
 * directory. create puts a view under root tag 1 and resolves it through a UI block. idle and
 * await let pending work run. events counts what the app sent to JS. png, zip and pdf write
 * fixtures into the cache directory.
 */
package com.library.pdf;

import static com.rennotra.SplashActivityTest.launch;
import static com.rennotra.SplashActivityTest.react;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.library.pdf.graph.GraphManager;
import com.library.pdf.hr.HrManager;
import com.library.pdf.pdfbox.PDFiumManager;
import com.quadevia.tabridge.TaReactNative;
import com.rennotra.SplashActivity;
import com.rennotra.SplashActivityTest;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

// The running app (SplashActivity and its React context), JS's part played through the UIManager
@RunWith(RobolectricTestRunner.class)
public abstract class PdfAppTest {
    /**
     * These are opaque ARGB colours, compared exactly against getPixel or loosely through near.
     */
    protected static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, GREEN = 0xFF00FF00, WHITE = 0xFFFFFFFF;
    protected SplashActivity activity;
    protected ReactContext ctx;
    protected UIManagerModule ui;
    protected File dir;
    /**
     * Tags are handed out from 100 upwards, one per created view, so they never collide with root
     * tag 1.
     */
    private int nextTag = 100;

    @Before
    public void startApp() throws Exception {
        // the managers are singletons of the process: each test gets its own, as a new process would
        for (Class<?> manager : new Class<?>[]{HrManager.class, GraphManager.class, PDFiumManager.class}) {
            // The field is static, so it is read and set with a null object, and set(null, null)
            // empties it.
            Field instance = manager.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        ctx = react(activity);
        ui = ctx.getNativeModule(UIManagerModule.class);
        dir = activity.getCacheDir();
    }

    @After
    public void stopApp() {
        TaReactNative.destroy();
    }

    protected static WritableMap map(Object... keyValues) {
        WritableMap map = new WritableNativeMap();
        // Arguments alternate key and value, so an odd count fails at keyValues[i + 1]. Every
        // number is stored as a double, so "width", 20 becomes 20.0. Any other value is cast to
        // ReadableMap.
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object value = keyValues[i + 1];
            if (value instanceof String) map.putString(key, (String) value);
            else if (value instanceof Boolean) map.putBoolean(key, (Boolean) value);
            else if (value instanceof Number) map.putDouble(key, ((Number) value).doubleValue());
            else map.putMap(key, (ReadableMap) value);
        }
        return map;
    }

    // {origin: {x, y}, size: {width, height}} as the boxes get it
    protected static WritableMap rect(double x, double y, double width, double height) {
        return map("origin", map("x", x, "y", y), "size", map("width", width, "height", height));
    }

    // JS creates a view with these props as a child of the root view (tag 1)
    @SuppressWarnings("unchecked")
    protected <T extends View> T create(String className, Object... props) {
        int tag = nextTag++;
        ui.createView(tag, className, 1, map(props));
        WritableNativeArray children = new WritableNativeArray();
        children.pushInt(tag);
        ui.setChildren(1, children);
        // The cast is unchecked, so asking for the wrong view type fails only where the caller
        // uses the result.
        return (T) view(tag);
    }

    protected View view(int tag) {
        View[] view = new View[1];
        // The block runs when UI operations are dispatched, not here, so idle lets it run. The
        // one-element array hands the view out of the lambda, since a captured local cannot be
        // assigned.
        ui.addUIBlock(hierarchy -> view[0] = hierarchy.resolveView(tag));
        idle();
        return view[0];
    }

    protected static void idle() {
        SplashActivityTest.idle();
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 10 s, letting pending work run before each check. After the
        // deadline the condition is tested once more, so a late success still passes and a failure
        // reports the message.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (condition.getAsBoolean()) return;
        }
        assertTrue("condition not met in 10 s", condition.getAsBoolean());
    }

    protected int events(View view, String name) {
        int count = 0;
        for (Object[] call : ctx.getJSCalls()) {
            // Each recorded call is read as method, view id and event name. Only receiveEvent
            // calls matching both this view and this name are counted.
            if (call[0].equals("receiveEvent") && call[1].equals(view.getId()) && call[2].equals(name)) count++;
        }
        return count;
    }

    protected static Bitmap shown(ImageView view) {
        // Returns null for any other drawable, and for no drawable at all, since instanceof is
        // false for null.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    // A PNG in vertical stripes of the given colours
    protected File png(String name, int width, int height, int... stripes) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int i = 0; i < stripes.length; i++) {
            paint.setColor(stripes[i]);
            // Edges use integer division. For example, 10 pixels in three stripes give 0–3, 3–6
            // and 6–10, so the last stripe takes the remainder.
            canvas.drawRect(width * i / stripes.length, 0, width * (i + 1) / stripes.length, height, paint);
        }
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect and colours read back
            // exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    protected File zip(String name, String folder, File... entries) throws Exception {
        File file = new File(dir, name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (File entry : entries) {
                // An entry name is the folder prefix plus the file name. The folder must therefore
                // end in a slash, and an empty folder puts files at the archive root.
                out.putNextEntry(new ZipEntry(folder + entry.getName()));
                out.write(Files.readAllBytes(entry.toPath()));
            }
        }
        return file;
    }

    // A one-page PDF, 200 x 100 points, white with its right half red
    protected File pdf(String name) throws Exception {
        File file = new File(dir, name);
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(200, 100));
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                // PDF space starts at the bottom left and is measured in points, with colour parts
                // running 0 to 1. The rectangle covers x 100 to 200 over the full height.
                content.setNonStrokingColor(1f, 0f, 0f);
                content.addRect(100, 0, 100, 100);
                content.fill();
            }
            document.save(file);
        }
        return file;
    }

    // Colours compared channel by channel, JPEG and scaling leave them near
    protected static boolean near(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            // All four 8-bit channels, alpha included, must lie within 48. For example, 0xFFE01010
            // is near RED, since red is 31 off and green and blue 16 each. 0xFFA00000 is not near
            // RED, because red is 95 off.
            if (Math.abs((expected >>> shift & 0xFF) - (actual >>> shift & 0xFF)) > 48) return false;
        }
        return true;
    }
}
