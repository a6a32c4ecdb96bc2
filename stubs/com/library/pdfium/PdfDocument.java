// Stand-in for PDFium's Android binding (native code no JVM loads): see README.
// An open document: the PDFBox document and the pages opened in it.
package com.library.pdfium;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

import java.util.HashMap;
import java.util.Map;

public class PdfDocument {
    final PDDocument document;
    final Map<Integer, PDPage> pages = new HashMap<>();

    PdfDocument(PDDocument document) {
        this.document = document;
    }
}
