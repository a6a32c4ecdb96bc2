/*
 * Drives HrBox views through HrManager as JS would. Images come from a plain file, a zip entry, or
 * a URL served by a local HttpServer. Boxes report loaded, downloaded and error events, skip blank
 * images and reload on the invalidate command. Loading also obeys the RCTHrModule queue controls
 * and stops at the retry limit.
 */
package com.library.pdf.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.library.pdf.PdfAppTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class HrBoxTest extends PdfAppTest {
    private HrBox box(String path, Object... props) {
        // Defaults come first and the caller's pairs after, so a repeated key such as zipPath or
        // visible ends with the caller's value when map puts it again.
        Object[] all = new Object[props.length + 8];
        System.arraycopy(new Object[]{"path", path, "zipPath", "", "visible", true, "width", 20}, 0, all, 0, 8);
        System.arraycopy(props, 0, all, 8, props.length);
        return create("RCTHrBox", all);
    }

    private static int centre(HrBox box) {
        // Callers wait until an image is shown first, since shown returns null before then.
        return shown(box).getPixel(shown(box).getWidth() / 2, shown(box).getHeight() / 2);
    }

    @Test
    public void hrBoxesShowImagesFromFileZipAndUrl() throws Exception {
        File red = png("red.png", 20, 20, RED);
        File zip = zip("hr.zip", "", png("green.png", 20, 20, GREEN));
        byte[] blue = Files.readAllBytes(png("blue.png", 20, 20, BLUE).toPath());
        // Port 0 lets the system pick a free loopback port, which getAddress later reads back for
        // the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/blue.png", exchange -> {
            exchange.sendResponseHeaders(200, blue.length);
            exchange.getResponseBody().write(blue);
            exchange.close();
        });
        server.start();
        try {
            HrBox fromFile = box(red.getPath());
            // No file exists at this path, so the green checked below comes from the zip.
            HrBox fromZip = box(new File(dir, "pages/green.png").getPath(), "zipPath", zip.getPath());
            File download = new File(dir, "download.png");
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/blue.png";
            HrBox fromUrl = box(download.getPath(), "url", url);
            // a box with no zipPath prop at all downloads too
            HrBox noZip = create("RCTHrBox", "path", new File(dir, "download2.png").getPath(), "url", url, "visible", true, "width", 20);
            // Four outcomes are awaited, with noZip counting as loaded or failed. A failure there
            // ends the wait, and the colour check below then reports it.
            await(() -> events(fromFile, "topHrLoaded") + events(fromZip, "topHrLoaded") + events(fromUrl, "topHrLoaded")
                    + events(noZip, "topHrLoaded") + events(noZip, "topHrError") == 4);
            assertEquals(RED, centre(fromFile));
            assertEquals(GREEN, centre(fromZip));
            assertEquals(BLUE, centre(fromUrl));
            assertEquals(BLUE, centre(noZip));
            assertEquals(1, events(fromUrl, "topHrDownloaded"));
            assertEquals(0, events(fromFile, "topHrDownloaded"));
            assertTrue(download.exists());
        } finally {
            // The server is stopped in finally with no delay, so a failed assertion still frees
            // the port.
            server.stop(0);
        }
    }

    @Test
    public void errorsSkipEmptyAndInvalidate() throws Exception {
        File notZip = new File(dir, "broken.zip");
        Files.write(notZip.toPath(), "not a zip".getBytes());
        // The archive is not a zip, so the box reports an error, whose message is checked below to
        // be non-empty.
        HrBox broken = box(new File(dir, "missing.png").getPath(), "zipPath", notZip.getPath());
        HrBox blank = box(png("white.png", 20, 20, WHITE).getPath(), "skipEmpty", true);
        File image = png("image.png", 20, 20, RED);
        HrBox box = box(image.getPath());
        await(() -> events(broken, "topHrError") == 1 && events(blank, "topHrLoaded") == 1 && events(box, "topHrLoaded") == 1);
        assertTrue(((ReadableMap) lastEvent(broken)).getString("message").length() > 0);
        assertNull(shown(blank));
        assertEquals(RED, centre(box));

        // the image changes on disk: the invalidate command draws it again
        png("image.png", 20, 20, GREEN);
        // The image was rewritten in place, so only a reload can turn the centre green. Command 0
        // is sent with no arguments.
        ui.dispatchViewManagerCommand(box.getId(), 0, null);
        await(() -> events(box, "topHrLoaded") == 2);
        assertEquals(GREEN, centre(box));
    }

    private Object lastEvent(View view) {
        Object event = null;
        for (Object[] call : ctx.getJSCalls()) {
            // The last recorded call for this view wins, and its fourth element is taken as the
            // payload.
            if (call[1].equals(view.getId())) event = call[3];
        }
        return event;
    }

    @Test
    public void queueControls() throws Exception {
        RCTHrModule hr = ctx.getNativeModule(RCTHrModule.class);
        String red = png("red.png", 20, 20, RED).getPath();
        // The queue is paused before the box is made, so its load waits. With no event to await,
        // the test sleeps and runs pending work before checking.
        hr.pauseQueue();
        HrBox held = box(red);
        Thread.sleep(300);
        idle();
        assertNull(shown(held));
        hr.resumeQueue();
        await(() -> shown(held) != null);

        // cleared while paused: what waited is dropped, a fresh queue draws the next boxes
        hr.pauseQueue();
        HrBox dropped = box(red);
        hr.clearQueue();
        hr.setPoolSize(1);
        HrBox next = box(red);
        await(() -> shown(next) != null);
        // Once the next box is shown, a further wait confirms the dropped one never is.
        Thread.sleep(300);
        idle();
        assertNull(shown(dropped));
    }

    @Test
    public void retriesStopAtTheLimit() throws Exception {
        HrBox box = box(png("red.png", 20, 20, RED).getPath(), "visible", false);
        assertEquals(View.GONE, box.getVisibility());
        box.setVisible(true);
        box.setRetry(2);
        HrManager.getInstance().addToList(box);
        Thread.sleep(300);
        idle();
        // With retry at 2 the box stays GONE and unshown. Set to 1, the same call draws it and
        // makes it visible.
        assertEquals(View.GONE, box.getVisibility());
        assertNull(shown(box));
        box.setRetry(1);
        HrManager.getInstance().addToList(box);
        await(() -> shown(box) != null);
        assertEquals(View.VISIBLE, box.getVisibility());
    }
}
