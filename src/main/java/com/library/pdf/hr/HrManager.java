/*
 * Loads HrBox images on a background pool and hands each finished bitmap to the UI thread.
 * addToList queues visible boxes and hides invisible ones. A worker runs renderBox, which skips a
 * box that is already drawn unless it was invalidated, calls getBitmap, and then on the UI thread
 * either shows the bitmap or recycles an empty one. getBitmap tries a decodable file at the box
 * path, then a zip entry, then a download from the URL. There is one shared instance holding one
 * Scheduler, and startQueue or clearQueue swap in a new Scheduler.
 */
package com.library.pdf.hr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import com.facebook.react.bridge.UiThreadUtil;
import com.library.pdf.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class HrManager {
    public static final String EVENT_HR_LOADED = "topHrLoaded";
    public static final String EVENT_HR_ERROR = "topHrError";
    public static final String EVENT_HR_DOWNLOADED = "topHrDownloaded";
    /**
     * A box that fails with OutOfMemoryError is resubmitted while its retry count is below 2.
     * Starting from 0, that allows three attempts: retry goes 0, 1, 2, and at 2 nothing more is
     * queued.
     */
    private static final int MAX_RETRY = 2;
    /**
     * Declared volatile so the double-checked locking in getInstance never hands out a partly
     * built instance.
     */
    private static volatile HrManager instance = null;
    private Scheduler scheduler;

    private HrManager() {
        init();
    }

    public static HrManager getInstance() {
        if (instance == null) {
            synchronized (HrManager.class) {
                if (instance == null) {
                    instance = new HrManager();
                }
            }
        }
        return instance;
    }

    /**
     * Drops tasks that are still waiting; tasks already running carry on. It then replaces the
     * scheduler, so later loads go to a new pool.
     */
    public static void clearQueue() {
        if (HrManager.getInstance().scheduler != null) {
            HrManager.getInstance().scheduler.clear();
        }
        HrManager.startQueue();
    }

    public static void setPoolSize(int size) {
        if (HrManager.getInstance().scheduler != null) {
            HrManager.getInstance().scheduler.setPoolSize(size);
        }
    }

    /**
     * Each call builds a new Scheduler and drops the reference to the current one. Tasks already
     * in the old queue stay with the old executor.
     */
    public static void startQueue() {
        HrManager.getInstance().init();
    }

    public void init() {
        scheduler = new Scheduler();
    }

    public static void pauseQueue() {
        if (HrManager.getInstance().scheduler != null) {
            HrManager.getInstance().scheduler.pause();
        }
    }

    public static void resumeQueue() {
        if (HrManager.getInstance().scheduler != null) {
            HrManager.getInstance().scheduler.resume();
        }
    }

    /**
     * A visible box under the retry limit is set VISIBLE and queued. An invisible box is emptied
     * and set GONE. A visible box at the limit is left untouched.
     */
    void addToList(HrBox view) {
        if (view.isVisible() && view.getRetry() < MAX_RETRY) {
            view.setVisibility(View.VISIBLE);
            try {
                scheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            renderBox(view);
                        } catch (OutOfMemoryError e) {
                            System.gc();
                            view.setRetry(view.getRetry() + 1);
                            addToList(view);
                        }
                    }
                });
            } catch (OutOfMemoryError e) {
                System.gc();
                view.setRetry(view.getRetry() + 1);
                addToList(view);
            }
        } else if (!view.isVisible()) {
            view.setImageResource(0);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Streams box.getUrl() into the file at path in 4 KB chunks, overwriting any existing file,
     * then decodes that file. It returns null if the bytes do not decode, and throws IOException
     * on connect or read failure.
     */
    public static Bitmap getBitmapFromURL(HrBox box, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(box.getUrl()).openConnection();
        connection.setDoInput(true);
        connection.connect();
        File out = new File(path);
        try (InputStream input = connection.getInputStream();
             OutputStream output = new FileOutputStream(out)) {
            byte[] data = new byte[4096];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            output.flush();
        }

        return BitmapFactory.decodeFile(path, getImageConfig(box.isGraph()));
    }

    /**
     * inScaled=false keeps the decoded pixel size independent of screen density. For a 1000x1000
     * image, RGB_565 takes 2 MB where ARGB_8888 takes 4 MB.
     */
    private static BitmapFactory.Options getImageConfig(boolean graph) {
        BitmapFactory.Options defaultOpts = new BitmapFactory.Options();
        defaultOpts.inScaled = false;
        defaultOpts.inDither = false;
        defaultOpts.inPreferredConfig = graph
                ? Bitmap.Config.RGB_565
                : Bitmap.Config.ARGB_8888;
        return defaultOpts;
    }

    /**
     * Looks up the entry named after the last segment of the box path, so "/x/pages/p12.png"
     * matches the entry "p12.png". It returns null if there is no such entry. The stream is
     * decoded before the ZipFile is closed.
     */
    private Bitmap bitmapFromZip(HrBox box) throws IOException, OutOfMemoryError {
        String zipPath = box.getZipPath();
        String target = new File(box.getPath()).getName();
        try (ZipFile zipFile = new ZipFile(zipPath)) {
            ZipEntry res = zipFile.getEntry(target);
            if (res != null) {
                InputStream in = new BufferedInputStream(zipFile.getInputStream(res));
                return BitmapFactory.decodeStream(in, null, getImageConfig(box.isGraph()));
            }
        }
        return null;
    }

    /**
     * A file that exists but fails to decode is deleted, and the zip or URL is tried next. A
     * successful download fires onDownloaded. Any Exception goes to onError, and the method
     * returns null.
     */
    public Bitmap getBitmap(HrBox box) {
        String path = box.getPath();
        String zipPath = box.getZipPath();
        File file = new File(path);
        File zip = zipPath != null ? new File(zipPath) : null;
        Bitmap bitmap = null;

        try {
            if (file.exists()) {
                Log.d("HR_MANAGER_FROM_FILE", box.toString());
                bitmap = BitmapFactory.decodeFile(path, getImageConfig(box.isGraph()));
                if (bitmap == null) {
                    Log.d("HR_MANAGER_DELETE", path + ": " + file.delete());
                }
            }
            if (bitmap == null) {
                // An existing zip takes priority. If it lacks the entry, the URL is not tried and
                // the result is null.
                if (zip != null && zip.exists()) {
                    Log.d("HR_MANAGER_FROM_ZIP", box.toString());
                    bitmap = bitmapFromZip(box);
                } else if (box.getUrl() != null) {
                    Log.d("HR_MANAGER_FROM_URL", box.toString());
                    bitmap = getBitmapFromURL(box, path);
                    if (bitmap != null) {
                        if (box.getListener() != null) {
                            box.getListener().onDownloaded(box);
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (box.getListener() != null) {
                box.getListener().onError(box, e);
            }
            e.printStackTrace();
        }
        return bitmap;
    }

    private void renderBox(HrBox view) {
        try {
            Log.d("HR_MANAGER_DRAW", view.toString());
            // A box that is drawn and not invalidated is skipped. The flag is cleared before
            // loading, so an invalidate that arrives during the load triggers one more load.
            if (view.isDrawn() && !view.isInvalidate()) {
                return;
            }
            view.setInvalidate(false);
            final Bitmap finalHrBitmap = getBitmap(view);
            // A null bitmap does no UI work and fires no onLoadEnd; failures were already reported
            // by getBitmap.
            if (finalHrBitmap != null) {
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With skipEmpty set, a bitmap that Utils.isEmpty accepts is recycled
                        // rather than shown. onLoadEnd fires in both branches.
                        if (view.isSkipEmpty() && Utils.isEmpty(finalHrBitmap)) {
                            finalHrBitmap.recycle();
                            Log.d("HR_MANAGER_DRAW", "skip " + String.valueOf(view));
                        } else {
                            view.setImageBitmap(finalHrBitmap);
                        }
                        if (view.getListener() != null) {
                            view.getListener().onLoadEnd(view);
                        }
                    }
                });
            }
        } catch (Exception | OutOfMemoryError e) {
            if (view.getListener() != null) {
                view.getListener().onError(view, e);
            }
            e.printStackTrace();
        }
    }
}
