/*
 * Builds one page-sized JPEG from a React view's PdfBox, HrBox and GraphBox children and resolves
 * the promise with its file URI. As a UI block, execute resolves the view by tag, and
 * captureViewImpl then works on a new thread: it converts the dp page size to pixels, picks a
 * scale that shrinks the content to fit inside the margins, centres it, and draws each box's own
 * bitmap into its scaled place on a white canvas. The promise is rejected if the view is missing,
 * has no size after scaling, or any step throws.
 */
package com.library.pdf.capture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;
import com.library.pdf.Box;
import com.library.pdf.graph.GraphBox;
import com.library.pdf.hr.HrBox;
import com.library.pdf.pdfbox.PdfBox;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class ViewShot implements UIBlock {
    public static final String ERROR_UNABLE_TO_SNAPSHOT = "E_UNABLE_TO_SNAPSHOT";
    private static final String TAG = ViewShot.class.getSimpleName();

    private final int tag;
    /**
     * Factor from view pixels to canvas pixels, applied before the fit-to-page scale to both the
     * view size and each child's bounds.
     */
    private double realScale;
    private final double pdfQuality;
    private final File output;
    private final Promise promise;

    /**
     * Subtracted from pixel page sizes as given, without dp conversion.
     */
    private double margin = 0;
    private double pageWidth = 0;
    private double pageHeight = 0;
    private PaintFlagsDrawFilter antialiasFilter =
            new PaintFlagsDrawFilter(
                    0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    /**
     * 哪些 bitmap 会被缓存
     */
    private static final Set<Bitmap> weakBitmaps = Collections.newSetFromMap(new WeakHashMap<Bitmap, Boolean>());

    /**
     * 当缓存 bitmap 时需要进行同步
     */
    private static final Object guardBitmaps = new Object();

    public ViewShot(final int tag, double scale, final ReadableMap options, double pdfQuality, File output, Promise promise) {
        // Options
        pageWidth = options.getDouble("width");
        pageHeight = options.getDouble("height");
        margin = options.hasKey("margin") ? options.getDouble("margin") : 0;
        this.tag = tag;
        this.realScale = scale;

        this.pdfQuality = pdfQuality;
        this.output = output;
        this.promise = promise;
    }

    @Override
    public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
        // With no view there is nothing to draw, so the promise is rejected here and no thread
        // starts.
        final View view = nativeViewHierarchyManager.resolveView(tag);
        if (view == null) {
            String errorMessage = "No view found with reactTag: " + tag;
            Log.e(TAG, errorMessage, new AssertionError());
            promise.reject(ERROR_UNABLE_TO_SNAPSHOT, errorMessage);
            return;
        }
        captureViewImpl(view);
    }

    private void captureViewImpl(final View view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Truncated to whole pixels, so a view under one pixel wide at this scale yields 0
                // and is rejected.
                int width = (int) (realScale * view.getWidth());
                int height = (int) (realScale * view.getHeight());
                if (width <= 0 || height <= 0) {
                    promise.reject(new RuntimeException("Impossible to snapshot the view: view is invalid"));
                } else {
                    DisplayMetrics dm = view.getContext().getResources().getDisplayMetrics();
                    // Page size is in dp, so 600 x 800 dp at density 2 becomes 1200 x 1600 pixels.
                    int pWidth = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            (float) pageWidth,
                            dm);
                    int pHeight = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            (float) pageHeight,
                            dm);
                    // Shrink the content to fit inside the page margins, never enlarge it
                    float pageScale = 1f;
                    // Example: page 1200 x 1600, margin 50, content 2000 x 2000 give ratios 0.55
                    // and 0.75, so pageScale is the smaller one, 0.55, which keeps the aspect
                    // ratio; content that already fits keeps 1.
                    if ((float) (pWidth - margin * 2.0) / width < 1.0 || (float) (pHeight - margin * 2.0) / height < 1.0) {
                        pageScale = Math.min((float) (pWidth - margin * 2.0) / width, (float) (pHeight - margin * 2.0) / height);
                    }

                    try {
                        // Create bitmap screen capture
                        Bitmap bitmap = Bitmap.createBitmap(pWidth, pHeight, Bitmap.Config.RGB_565);
                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawColor(Color.WHITE);
                        canvas.setDrawFilter(antialiasFilter);
                        Paint paint = new Paint();
                        // Centres the scaled content: with the numbers above, left is (1200 -
                        // 1100) / 2 = 50 and top is (1600 - 1100) / 2 = 250.
                        double left = Math.max(0, (pWidth - width * pageScale) / 2.f);
                        double top = Math.max(0, (pHeight - height * pageScale) / 2.f);
                        // A view that is not a ViewGroup throws here, and the catch below turns
                        // that into a rejection.
                        ViewGroup rootView = (ViewGroup) view;
                        for (int i = 0; i < rootView.getChildCount(); i++) {
                            View childView = rootView.getChildAt(i);
                            // Only direct children of these three types are drawn; other children
                            // and nested views stay off the page.
                            if (childView instanceof PdfBox || childView instanceof HrBox || childView instanceof GraphBox) {
                                Box box = (Box) childView;
                                // A null bitmap, such as a failed graph crop, leaves that box's
                                // area white.
                                Bitmap partial = box.getBitmap((int) pdfQuality);
                                if (partial == null) {
                                    continue;
                                }

                                Rect src = new Rect(0, 0, partial.getWidth(), partial.getHeight());
                                // Bounds go through realScale, then pageScale, then the centring
                                // offset; left 100 and width 200 at scales 2 and 0.55 map to x 160
                                // to 380.
                                RectF dst = new RectF(
                                        (float) (box.getLeft() * realScale * pageScale + left),
                                        (float) (box.getTop() * realScale * pageScale + top),
                                        (float) ((box.getLeft() * realScale + box.getWidth() * realScale) * pageScale + left),
                                        (float) ((box.getTop() * realScale + box.getHeight() * realScale) * pageScale + top));
                                canvas.drawBitmap(partial, src, dst, paint);
                                recycleBitmap(partial);
                            }
                        }
                        // Save bitmap
                        try (FileOutputStream out = new FileOutputStream(output)) {
                            // try-with-resources closes the stream even if compress throws.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        }
                        // Define the Bitmap URI and send it to the promise
                        promise.resolve(Uri.fromFile(output).toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        promise.reject(e);
                    }
                }
            }
        }).start();
    }

    /**
     * Adds the bitmap to the static weak set under its lock without calling recycle; an entry
     * drops out once nothing else references the bitmap.
     */
    private static void recycleBitmap(Bitmap bitmap) {
        synchronized (guardBitmaps) {
            weakBitmaps.add(bitmap);
        }
    }
}
