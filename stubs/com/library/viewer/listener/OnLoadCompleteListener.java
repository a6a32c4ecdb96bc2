// Stand-in for the PDF viewer widget built on PDFium: see README.
package com.library.viewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
