/*
 * Checks what each PDF-library view shows once created as JS would. A graph box crops its image. A
 * PDF box renders its page region. A PdfView reports load, draw and error events and paints only
 * its visible area. A PngView draws its file and follows path changes. The last test pins the
 * blank threshold of Utils.isEmpty.
 */
package com.library.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.library.pdf.graph.GraphBox;
import com.library.pdf.pdf.PdfView;
import com.library.pdf.pdfbox.PdfBox;
import com.library.pdf.png.PngView;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class PdfViewsTest extends PdfAppTest {
    @Test
    public void graphBoxShowsItsRegionOfTheGraph() throws Exception {
        File graph = png("graph.png", 100, 50, RED, BLUE);
        // Blue fills x 50 to 100 of the image. The region x 50 to 90, y 10 to 40 lies wholly in
        // blue, so the bitmap is 40 by 30, and its pixel (20, 15), which is image point (70, 25),
        // is blue.
        GraphBox box = create("RCTGraphBox", "path", graph.getPath(), "coordinates", rect(50, 10, 40, 30),
                "pageSize", map("width", 100, "height", 50), "visible", true);
        await(() -> shown(box) != null);
        assertEquals(40, shown(box).getWidth());
        assertEquals(30, shown(box).getHeight());
        assertEquals(BLUE, shown(box).getPixel(20, 15));

        // a missing graph shows nothing
        GraphBox missing = create("RCTGraphBox", "path", new File(dir, "none.png").getPath(), "coordinates", rect(0, 0, 10, 10),
                "visible", true, "skipEmpty", true);
        // No event marks the end of this load, so the test waits a fixed time and runs pending
        // work before checking.
        Thread.sleep(300);
        idle();
        assertNull(shown(missing));
    }

    @Test
    public void pdfBoxShowsItsRegionOfThePage() throws Exception {
        File pdf = pdf("page.pdf");
        // half white, half red: the region from x 50 to 150 of the page, at 150 dpi
        PdfBox box = create("RCTPdfBox", "path", pdf.getPath(), "coordinates", rect(50, 0, 100, 100),
                "pageSize", map("width", 200, "height", 100), "scale", 1, "visible", true);
        await(() -> shown(box) != null);
        Bitmap bitmap = shown(box);
        // 100 points at 150 dpi is 100 × 150 / 72 ≈ 208.3, giving 208 pixels. Pixel 50 is page x
        // 50 + 24 = 74, which is white. Pixel 160 is page x about 126.8, which is red.
        assertEquals(208, bitmap.getWidth());
        assertEquals(208, bitmap.getHeight());
        assertEquals(WHITE, bitmap.getPixel(50, 100));
        assertEquals(RED, bitmap.getPixel(160, 100));
    }

    @Test
    public void pdfViewLoadsAndDrawsTheVisibleArea() throws Exception {
        File pdf = pdf("view.pdf");
        float density = activity.getResources().getDisplayMetrics().density;
        PdfView view = create("RCTPdf", "path", pdf.getPath(), "scale", 1, "offsetX", 50, "offsetY", 0,
                "visibleWidth", 100, "visibleHeight", 100, "width", 200, "height", 100);
        // create already lets pending work run through view, so these events are counted without
        // waiting.
        assertEquals(1, events(view, "onPdfLoaded"));
        assertEquals(1, events(view, "onPdfDrawn"));
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        // Only x 50 to 150 dp of the 200 dp view is visible. So 25 and 175 stay transparent, 75
        // shows the white half and 125 the red; each position is multiplied by density to give
        // pixels.
        assertEquals(0, screen.getPixel((int) (25 * density), 50));
        assertEquals(WHITE, screen.getPixel((int) (75 * density), 50));
        assertEquals(RED, screen.getPixel((int) (125 * density), 50));
        assertEquals(0, screen.getPixel((int) (175 * density), 50));

        File bad = new File(dir, "bad.pdf");
        Files.write(bad.toPath(), "not a pdf".getBytes());
        PdfView broken = create("RCTPdf", "path", bad.getPath(), "visibleWidth", 100, "visibleHeight", 100, "width", 200, "height", 100);
        assertEquals(1, events(broken, "onPdfError"));
        assertEquals(0, events(broken, "onPdfLoaded"));

        // an asset: the PDF packed as a split APK's asset joins the app's assets
        File apk = zip("assets.apk", "assets/", pdf("sample.pdf"));
        // addAssetPath is reached by reflection so that the archive's assets folder joins the
        // app's assets.
        activity.getAssets().getClass().getMethod("addAssetPath", String.class).invoke(activity.getAssets(), apk.getPath());
        PdfView asset = create("RCTPdf", "asset", "sample.pdf", "visibleWidth", 200, "visibleHeight", 100, "width", 200, "height", 100);
        assertEquals(1, events(asset, "onPdfLoaded"));
        assertEquals(1, events(asset, "onPdfDrawn"));
    }

    @Test
    public void pngViewDrawsItsFile() throws Exception {
        File image = png("view.png", 10, 10, GREEN);
        PngView view = create("RCTPngView", "path", image.getPath(), "width", 20, "height", 20);
        View root = view(1);
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The view is drawn, pending work is run, and it is drawn again, so work posted by the
        // first draw is done before the check.
        root.draw(new Canvas(screen));
        idle();
        root.draw(new Canvas(screen));
        // The 20 by 20 box is green up to its last pixel, 19, and clear just outside it.
        assertEquals(GREEN, screen.getPixel(19, 19));
        assertEquals(0, screen.getPixel(21, 21));

        // the path changes: the new file is drawn
        ui.updateView(view.getId(), "RCTPngView", map("path", png("red.png", 10, 10, RED).getPath()));
        idle();
        root.draw(new Canvas(screen));
        idle();
        root.draw(new Canvas(screen));
        assertEquals(RED, screen.getPixel(19, 19));

        PngView missing = create("RCTPngView", "path", new File(dir, "none.png").getPath());
        assertEquals(1, events(missing, "onImageError"));
        assertEquals(0, events(view, "onImageError"));
    }

    @Test
    public void blankIsOneWhiteOrClearColourOverNinetyEightPercent() {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // A new bitmap is all transparent and counts as blank. Of its 100 pixels, 98 white with 2
        // red is still blank, but 97 white with 3 red is not.
        assertTrue(Utils.isEmpty(bitmap));
        bitmap.eraseColor(WHITE);
        bitmap.setPixel(0, 0, RED);
        bitmap.setPixel(1, 0, RED);
        assertTrue(Utils.isEmpty(bitmap));
        bitmap.setPixel(2, 0, RED);
        assertFalse(Utils.isEmpty(bitmap));
        bitmap.eraseColor(RED);
        assertFalse(Utils.isEmpty(bitmap));
    }
}
