// Stand-in for the PDF viewer widget built on PDFium: see README.
package com.library.viewer.util;

public enum FitPolicy {
    HEIGHT
}
