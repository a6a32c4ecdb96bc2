// Stand-in for PDFium's Android binding (native code no JVM loads): see README.
// Opens documents and renders pages with Apache PDFBox, then copies the pixels into the Bitmap.
package com.library.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import com.library.pdfium.util.Size;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens and renders through Apache PDFBox instead of native PDFium. Pages load lazily into the
 * document's cache under its lock, and rendering goes through an AWT image whose pixels are copied
 * into the bitmap.
 */
public class PdfiumCore {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    public PdfiumCore(Context context) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(fd)) {
            return new PdfDocument(Loader.loadPDF(in.readAllBytes()));
        }
    }

    public int getPageCount(PdfDocument doc) {
        return doc.document.getNumberOfPages();
    }

    /**
     * Returns the page index itself rather than a native page handle as the real binding does; the
     * call only loads and caches the page.
     */
    public long openPage(PdfDocument doc, int pageIndex) {
        page(doc, pageIndex);
        return pageIndex;
    }

    public int getPageWidthPoint(PdfDocument doc, int index) {
        return (int) page(doc, index).getCropBox().getWidth();
    }

    public int getPageHeightPoint(PdfDocument doc, int index) {
        return (int) page(doc, index).getCropBox().getHeight();
    }

    public Size getPageSize(PdfDocument doc, int index) {
        PDRectangle box = page(doc, index).getCropBox();
        return new Size((int) box.getWidth(), (int) box.getHeight());
    }

    // Draws the page scaled to drawWidth x drawHeight with its top left corner at (startX, startY)
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY, int drawWidth, int drawHeight) {
        BufferedImage image = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        try {
            graphics.translate(startX, startY);
            // PDFBox clears the page area with the background colour before drawing on it
            graphics.setBackground(Color.WHITE);
            synchronized (doc) {
                PDRectangle box = page(doc, pageIndex).getCropBox();
                new PDFRenderer(doc.document).renderPageToGraphics(pageIndex, graphics,
                        drawWidth / box.getWidth(), drawHeight / box.getHeight());
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot render page " + pageIndex, e);
        } finally {
            graphics.dispose();
        }
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        bitmap.setPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
    }

    public void closeDocument(PdfDocument doc) {
        try {
            doc.document.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private PDPage page(PdfDocument doc, int index) {
        synchronized (doc) {
            return doc.pages.computeIfAbsent(index, doc.document::getPage);
        }
    }
}
