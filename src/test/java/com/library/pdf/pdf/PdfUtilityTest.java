/*
 * Calls RCTPdfUtilityModule and checks its promise answers. pdfToPng turns a PDF page into a
 * width-limited PNG, returns existing files as they are, and refuses while a .proc marker exists.
 * print lays the root view and its boxes onto a JPEG page, shrinking to fit but never enlarging.
 * Each call gets a fresh promise feeding answer, and the test polls until an answer arrives.
 */
package com.library.pdf.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;
import com.library.pdf.PdfAppTest;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class PdfUtilityTest extends PdfAppTest {
    /**
     * Slot 0 holds the resolved value and slot 1 the rejection. promise clears both, so an earlier
     * call's answer is not read as the next one's.
     */
    private final Object[] answer = new Object[2];

    private PromiseImpl promise() {
        answer[0] = answer[1] = null;
        return new PromiseImpl(args -> answer[0] = args[0], args -> answer[1] = args[0]);
    }

    private void pdfToPng(String source, String destination, int widthLimit) throws Exception {
        ctx.getNativeModule(RCTPdfUtilityModule.class).pdfToPng(map("source", source, "destination", destination,
                "isDoubleTruck", false, "pngWidthLimit", widthLimit), promise());
        await(() -> answer[0] != null || answer[1] != null);
    }

    @Test
    public void pdfToPngWritesThePage() throws Exception {
        String destination = new File(dir, "page1.png").getPath();
        // The 200 by 100 point page, limited to 100 pixels wide, becomes 100 by 50. Pixel 25 is
        // page x 50, in the white half, and pixel 75 is page x 150, in the red.
        pdfToPng(pdf("page1.pdf").getPath(), destination, 100);
        assertEquals(destination, answer[0]);
        Bitmap png = BitmapFactory.decodeFile(destination);
        assertEquals(100, png.getWidth());
        assertEquals(50, png.getHeight());
        assertEquals(WHITE, png.getPixel(25, 25));
        assertEquals(RED, png.getPixel(75, 25));
        // No marker named after the destination plus .proc is left behind.
        assertTrue(!new File(destination + ".proc").exists());
    }

    @Test
    public void pdfToPngAnswersExistingFilesAndRefusesWhileMarked() throws Exception {
        String source = pdf("page2.pdf").getPath();
        File done = new File(dir, "done.png");
        Files.write(done.toPath(), "made before".getBytes());
        pdfToPng(source, done.getPath(), 100);
        assertEquals(done.getPath(), answer[0]);
        // The existing destination is answered untouched, even though its content is text, not a
        // PNG.
        assertEquals("made before", new String(Files.readAllBytes(done.toPath())));

        File text = new File(dir, "text/text.png");
        text.getParentFile().mkdirs();
        Files.write(text.toPath(), "text page".getBytes());
        // text.png already exists in the destination's folder, and its path is returned instead of
        // page.png.
        pdfToPng(source, new File(dir, "text/page.png").getPath(), 100);
        assertEquals(text.getPath(), answer[0]);

        File marked = new File(dir, "marked.png");
        new File(dir, "marked.png.proc").createNewFile();
        pdfToPng(source, marked.getPath(), 100);
        // With the marker present the promise is rejected and no PNG is written.
        assertNull(answer[0]);
        assertTrue(((ReadableMap) answer[1]).getString("message").startsWith("Impossible to generate png"));
        assertTrue(!marked.exists());
    }

    // prints the root view (tag 1), its boxes as children, on a page of the given size (dp)
    private Bitmap print(double width, double height) throws Exception {
        ctx.getNativeModule(RCTPdfUtilityModule.class).print(map("target", 1, "scale", 1,
                "size", map("width", width, "height", height), "pdfQuality", 1), promise());
        await(() -> answer[0] != null || answer[1] != null);
        assertNull(answer[1]);
        return BitmapFactory.decodeFile(((String) answer[0]).substring("file://".length()));
    }

    @Test
    public void printComposesTheBoxesIntoAJpegPage() throws Exception {
        View root = view(1);
        create("RCTHrBox", "path", png("green.png", 20, 20, GREEN).getPath(), "zipPath", "", "visible", true,
                "left", 0, "top", 0, "width", 40, "height", 40);
        // The graph region x 60 to 100 lies in the blue half. The PDF region x 120 to 160 lies in
        // the red half, so along y 20 the page reads green, blue, then red.
        create("RCTGraphBox", "path", png("graph.png", 100, 50, RED, BLUE).getPath(), "coordinates", rect(60, 0, 40, 40),
                "visible", true, "left", 50, "top", 0, "width", 40, "height", 40);
        create("RCTPdfBox", "path", pdf("print.pdf").getPath(), "coordinates", rect(120, 20, 40, 40),
                "pageSize", map("width", 200, "height", 100), "scale", 1, "visible", true, "left", 100, "top", 0, "width", 40, "height", 40);
        // a graph box whose graph is missing leaves its place white
        create("RCTGraphBox", "path", new File(dir, "none.png").getPath(), "coordinates", rect(0, 0, 40, 40),
                "visible", true, "left", 0, "top", 50, "width", 40, "height", 40);
        float density = root.getResources().getDisplayMetrics().density;
        // Converting the root's pixels to dp gives a page exactly the root's size, so page pixels
        // line up with view pixels.
        Bitmap page = print(root.getWidth() / density, root.getHeight() / density);
        assertEquals(root.getWidth(), page.getWidth());
        assertEquals(root.getHeight(), page.getHeight());
        // near is used because JPEG shifts colours.
        assertTrue(near(GREEN, page.getPixel(20, 20)));
        assertTrue(near(BLUE, page.getPixel(70, 20)));
        assertTrue(near(RED, page.getPixel(120, 20)));
        assertTrue(near(WHITE, page.getPixel(20, 60)));
    }

    @Test
    public void printShrinksTheViewIntoThePageButNeverEnlargesIt() throws Exception {
        View root = view(1);
        create("RCTHrBox", "path", png("red.png", 20, 20, RED).getPath(), "zipPath", "", "visible", true, "width", 40, "height", 40);
        float density = root.getResources().getDisplayMetrics().density;
        double width = root.getWidth() / density, height = root.getHeight() / density;
        // A half-size page halves the view. The 40 wide box then covers 0 to 20, so (10, 10) is
        // red and (30, 30) white.
        Bitmap half = print(width / 2, height / 2);
        assertTrue(near(RED, half.getPixel(10, 10)));
        assertTrue(near(WHITE, half.getPixel(30, 30)));
        // on a page twice as large the view keeps its size, centred
        Bitmap twice = print(width * 2, height * 2);
        // On the larger page the view's top left sits at half the root's size. The box covers left
        // to left + 40, so it is red at 30 and white at 50.
        int left = root.getWidth() / 2, top = root.getHeight() / 2;
        assertTrue(near(WHITE, twice.getPixel(10, 10)));
        assertTrue(near(RED, twice.getPixel(left + 30, top + 30)));
        assertTrue(near(WHITE, twice.getPixel(left + 50, top + 50)));
    }
}
