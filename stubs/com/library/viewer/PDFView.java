// Stand-in for the PDF viewer widget built on PDFium: see README.
// Opens the document through the PdfiumCore stand-in and renders the loaded area of its first
// page, the page fitted to the view's height and multiplied by the scale, once the view has a size.
package com.library.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.View;

import com.library.pdfium.PdfDocument;
import com.library.pdfium.PdfiumCore;
import com.library.viewer.listener.OnDrawListener;
import com.library.viewer.listener.OnErrorListener;
import com.library.viewer.listener.OnLoadCompleteListener;
import com.library.viewer.util.FitPolicy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Opens the document on load() and draws only the first page, fitted to the view height times the
 * scale, into one bitmap covering the pages loader's rectangle. The thumbnail, quality,
 * double-truck, spacing, fit, antialiasing, annotation and swipe settings are stored but never
 * read, whereas the real viewer lays out all pages and applies them.
 */
public class PDFView extends View {
    public enum State { DEFAULT, LOADED }

    protected State state = State.DEFAULT;

    private final PdfiumCore pdfiumCore;
    private final PagesLoader pagesLoader = new PagesLoader();
    private Configurator configurator;
    private PdfDocument pdfDocument;
    private Bitmap layer;
    private Rect layerRect;

    private float scale = 1f;
    private boolean bestQuality;
    private float thumbnailRatio;
    private boolean blackAndWhite;
    private int thumbnailMaxWidth;
    private boolean thumbnailClear;
    private boolean doubleTruck;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        pdfiumCore = new PdfiumCore(context);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(() -> getContext().getContentResolver().openFileDescriptor(uri, "r"));
    }

    // The asset is copied to the cache, where a file descriptor can be opened on it
    public Configurator fromAsset(String assetName) {
        return new Configurator(() -> {
            File file = new File(getContext().getCacheDir(), assetName);
            file.getParentFile().mkdirs();
            try (InputStream in = getContext().getAssets().open(assetName)) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        });
    }

    public PagesLoader getPagesLoader() {
        return pagesLoader;
    }

    public void loadPages() {
        Rect loaded = pagesLoader.getLoaded();
        if (pdfDocument == null || loaded == null || loaded.isEmpty() || getHeight() == 0) {
            return;
        }
        float pageHeight = getHeight() * scale;
        // Only page 0 is measured, and its width follows the crop box's aspect ratio: a 612x792
        // page in an 800 px tall view at scale 1 is drawn 800*612/792 = 618 px wide.
        float pageWidth = pageHeight * pdfiumCore.getPageWidthPoint(pdfDocument, 0) / pdfiumCore.getPageHeightPoint(pdfDocument, 0);
        Bitmap bitmap = Bitmap.createBitmap(loaded.width(), loaded.height(), Bitmap.Config.ARGB_8888);
        pdfiumCore.renderPageBitmap(pdfDocument, bitmap, 0, -loaded.left, -loaded.top, (int) pageWidth, (int) pageHeight);
        layer = bitmap;
        layerRect = new Rect(loaded);
        pagesLoader.loadedScale = scale;
        invalidate();
        if (configurator.onDrawListener != null) {
            configurator.onDrawListener.onLayerDrawn(new Canvas(bitmap), pageWidth, pageHeight, 0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        loadPages();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (layer != null) {
            canvas.drawBitmap(layer, layerRect.left, layerRect.top, null);
        }
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void useBestQuality(boolean bestQuality) {
        this.bestQuality = bestQuality;
    }

    public void setThumbnailRatio(float thumbnailRatio) {
        this.thumbnailRatio = thumbnailRatio;
    }

    public void setBlackAndWhite(boolean blackAndWhite) {
        this.blackAndWhite = blackAndWhite;
    }

    public void setThumbnailMaxWidth(int thumbnailMaxWidth) {
        this.thumbnailMaxWidth = thumbnailMaxWidth;
    }

    public void setThumbnailClear(boolean thumbnailClear) {
        this.thumbnailClear = thumbnailClear;
    }

    public void setDoubleTruck(boolean doubleTruck) {
        this.doubleTruck = doubleTruck;
    }

    interface DocumentSource {
        ParcelFileDescriptor open() throws IOException;
    }

    public class Configurator {
        private final DocumentSource source;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnErrorListener onErrorListener;
        private OnDrawListener onDrawListener;
        private int spacing;
        private boolean antialiasing;
        private boolean annotationRendering;
        private FitPolicy pageFitPolicy;
        private boolean autoSpacing;
        private boolean swipeHorizontal;

        Configurator(DocumentSource source) {
            this.source = source;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        public Configurator onDraw(OnDrawListener onDrawListener) {
            this.onDrawListener = onDrawListener;
            return this;
        }

        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public Configurator enableAntialiasing(boolean antialiasing) {
            this.antialiasing = antialiasing;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            this.annotationRendering = annotationRendering;
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy pageFitPolicy) {
            this.pageFitPolicy = pageFitPolicy;
            return this;
        }

        public Configurator autoSpacing(boolean autoSpacing) {
            this.autoSpacing = autoSpacing;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        /**
         * Opening, parsing and the first render all run on the caller's thread, unlike the real
         * viewer, which decodes in the background.
         */
        public void load() {
            configurator = this;
            if (pdfDocument != null) {
                pdfiumCore.closeDocument(pdfDocument);
                pdfDocument = null;
            }
            try {
                pdfDocument = pdfiumCore.newDocument(source.open());
            } catch (IOException | RuntimeException e) {
                if (onErrorListener != null) {
                    onErrorListener.onError(e);
                }
                return;
            }
            state = State.LOADED;
            if (onLoadCompleteListener != null) {
                onLoadCompleteListener.loadComplete(pdfiumCore.getPageCount(pdfDocument));
            }
            loadPages();
        }
    }
}
