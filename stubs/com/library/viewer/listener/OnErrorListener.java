// Stand-in for the PDF viewer widget built on PDFium: see README.
package com.library.viewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
