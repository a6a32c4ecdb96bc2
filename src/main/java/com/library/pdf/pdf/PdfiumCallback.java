/*
 * Abstract callback with three empty hooks that subclasses override as needed.
 */
package com.library.pdf.pdf;

public abstract class PdfiumCallback {
    public void onLayerDrawn() {}
    public void onFinish() {}
    public void onError() {}
}
