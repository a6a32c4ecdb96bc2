/*
 * Keeps one process-wide PdfiumCore and a cache of open PDF documents keyed by file path, and
 * renders page regions into bitmaps for PdfBox views. addToList queues a box on a single worker
 * thread, which calls getBitmap; that fetches or opens the document, converts the box geometry to
 * pixels and draws the page region into a new bitmap. A repeating timer closes documents that have
 * gone unused. getBitmap, the public renderBmp and the timer's cleanup all change the cache maps
 * under the manager's own lock.
 */
package com.library.pdf.pdfbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;

import com.library.pdf.Utils;
import com.library.pdfium.PdfDocument;
import com.library.pdfium.PdfiumCore;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PDFiumManager {
    private final static String TAG = "PDFIUM_MANAGER";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * manager.
     */
    private static volatile PDFiumManager instance;
    private PdfiumCore core;
    private WeakReference<Context> context;
    private ExecutorService executors;
    /**
     * Maps a path to its open document; an entry can hold null after a failed open, which makes
     * getDocument try again on the next call.
     */
    private HashMap<String, PdfDocument> documents;
    private HashMap<String, Long> lastDocumentsAccess;

    private int pageNumber;

    private CountDownTimer timer;

    private PDFiumManager(Context context) {
        this.core = new PdfiumCore(context);
        this.context = new WeakReference<>(context);
        this.executors = Executors.newFixedThreadPool(1);
        this.pageNumber = 0;
        this.documents = new HashMap<>();
        this.lastDocumentsAccess = new HashMap<>();
        // Every 30000 ms, closes documents idle for more than 60000 ms, so a document is closed
        // between 60 and 90 seconds after its last use. Its key stays in lastDocumentsAccess, but
        // on later passes closeDocument finds no document and does nothing.
        this.timer = new PdfDocumentTimer() {

            @Override
            public void onFinish() {
                try {
                    synchronized (PDFiumManager.this) {
                        Set<String> docs = lastDocumentsAccess.keySet();
                        if (core != null) {
                            // close documents that have not been accessed for more than a minute
                            for (String key : docs) {
                                long last = lastDocumentsAccess.get(key);
                                if (System.currentTimeMillis() - last > 60000) {
                                    Log.d(TAG, "close document: " + key);
                                    closeDocument(key);
                                    documents.remove(key);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Restarts even after an exception; otherwise no later cleanup pass would run.
                    timer.start();
                }
            }
        }.start();
    }


    /**
     * Only the context of the first call is kept, and only weakly; contexts passed on later calls
     * are ignored.
     */
    public static PDFiumManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PDFiumManager.class) {
                if (instance == null) {
                    instance = new PDFiumManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Called only with the manager lock held; it opens the document on first use and stamps the
     * access time that keeps the timer from closing it.
     */
    private PdfDocument getDocument(String path){
        if(documents.get(path) == null){
            documents.put(path, openDocument(path));
        }
        lastDocumentsAccess.put(path, System.currentTimeMillis());
        Log.d(TAG, "get document: " + path);
        return documents.get(path);
    }

    public PdfiumCore getCore(){
        return core;
    }

    public PdfDocument openDocument(String path)  {
        PdfDocument doc = null;
        ParcelFileDescriptor file = null;
        try {
            file = getContext().getContentResolver().openFileDescriptor(Uri.fromFile(new File(path)), "r");
            doc = this.core.newDocument(file);
            // Page 0 is opened up front; both render paths draw page index 0, because pageNumber
            // stays 0.
            core.openPage(doc, 0);

            Log.d(TAG, "open document: " + path);
        } catch (IOException e) {
            e.printStackTrace();
            try {
                // the document never took the file: close it here
                if (doc == null && file != null) {
                    file.close();
                }
            } catch (IOException ignored) {
            }
        }
        return doc;
    }

    private void closeDocument(String path){
        if(core != null && documents.get(path) != null){
            core.closeDocument(documents.get(path));
        }
    }

    /**
     * Visible boxes render off the UI thread on the single worker, one at a time in submission
     * order; hidden boxes drop their image and take no layout space.
     */
    void addToList(PdfBox pdfBox) {
        if (pdfBox.isVisible()) {
            pdfBox.setVisibility(View.VISIBLE);
            executors.submit(new Runnable() {
                @Override
                public void run() {
                    renderBox(pdfBox);
                }
            });
        } else {
            pdfBox.setImageResource(0);
            pdfBox.setVisibility(View.GONE);
        }
    }

    public synchronized Bitmap getBitmap(PdfBox box, double zoom) {
        Log.d("PDF_MANAGER_BOX", box.toString());
        PdfDocument doc = getDocument(box.getPath());
        // Converts page units to pixels at 150 per 72, times zoom: zoom 2 gives 4.1667, so a box
        // 72 units wide becomes 300 pixels. The origins are negated to shift the page so the box's
        // top-left lands at pixel 0,0.
        double scale = zoom * 150 / 72;
        return renderBmp(this.core, doc,
                -(int) (box.getOriginLeft() * scale),
                -(int) (box.getOriginTop() * scale),
                (int) (box.getPageWidth() * scale),
                (int) (box.getPageHeight() * scale),
                (int) (box.getBoxWidth() * scale),
                (int) (box.getBoxHeight() * scale));

    }

    private void renderBox(PdfBox box) {
        try {
            Log.d("PDF_MANAGER_BOX", box.toString());
            Bitmap bmp = getBitmap(box, box.getScale());
            // An empty result is recycled instead of shown, so the box keeps whatever image it
            // had.
            if (box.isSkipEmpty() && Utils.isEmpty(bmp)) {
                bmp.recycle();
                Log.d("PDF_MANAGER_BOX", "skip "+ box);
            } else {
                box.setBitmap(bmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The bitmap is box-sized, while the page is drawn at full page size offset by posX, posY, so
     * only the part under the box is kept.
     */
    private Bitmap renderBmp(PdfiumCore core, PdfDocument doc, int posX, int posY, int pageWidth, int pageHeight, int boxWidth, int boxHeight) {
        Bitmap bmp = Bitmap.createBitmap(boxWidth, boxHeight, Bitmap.Config.ARGB_8888);
        bmp.setDensity(getContext().getResources().getDisplayMetrics().densityDpi);
        core.renderPageBitmap(doc, bmp, pageNumber, posX, posY, pageWidth, pageHeight);
        return bmp;
    }

    /**
     * Uses the same conversion as getBitmap but takes raw geometry and the caller's context, and
     * scales the box size here.
     */
    public synchronized Bitmap renderBmp(Context context, String path, int originLeft, int originTop, int pageWidth, int pageHeight, int boxWidth, int boxHeight, double zoom) {
        double scale = 150 * zoom / 72;

        Bitmap bmp = Bitmap.createBitmap((int) (boxWidth * scale), (int) (boxHeight * scale), Bitmap.Config.ARGB_8888);
        bmp.setDensity(context.getResources().getDisplayMetrics().densityDpi);
        PdfDocument doc = getDocument(path);
        core.renderPageBitmap(doc, bmp, 0, (int) (-originLeft * scale), (int) (-originTop * scale), (int) (pageWidth * scale), (int) (pageHeight * scale));
        return bmp;
    }

    private Context getContext() {
        return context.get();
    }

    /**
     * Only onFinish does work, once every 30000 ms, and it restarts the timer; the manager's
     * subclass replaces it with the cleanup pass.
     */
    abstract class PdfDocumentTimer extends CountDownTimer {
        public PdfDocumentTimer() {
            super(30000, 30000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            start();
        }
    }
}
