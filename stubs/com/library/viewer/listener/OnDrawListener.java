// Stand-in for the PDF viewer widget built on PDFium: see README.
package com.library.viewer.listener;

import android.graphics.Canvas;

public interface OnDrawListener {
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
