/*
 * Registers the PDF library with React Native: two native modules (RCTHrModule and
 * RCTPdfUtilityModule) and five view managers. Every call builds new instances around the
 * application context it is given.
 */
package com.library.pdf;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.library.pdf.graph.RCTGraphBoxManager;
import com.library.pdf.hr.RCTHrBoxManager;
import com.library.pdf.hr.RCTHrModule;
import com.library.pdf.pdf.RCTPdfManager;
import com.library.pdf.pdf.RCTPdfUtilityModule;
import com.library.pdf.pdfbox.RCTPdfBoxManager;
import com.library.pdf.png.RCTPngViewManager;

import java.util.Arrays;
import java.util.List;

public class PdfPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The explicit NativeModule type argument lets two different module classes form one
        // List<NativeModule>. Arrays.asList gives a fixed-size list, so adding to it or removing
        // from it throws UnsupportedOperationException.
        return Arrays.<NativeModule>asList(
                new RCTHrModule(reactContext),
                new RCTPdfUtilityModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The ViewManager type argument does the same for the five manager classes; the list is
        // fixed-size in the same way.
        return Arrays.<ViewManager>asList(
                new RCTHrBoxManager(reactContext),
                new RCTGraphBoxManager(reactContext),
                new RCTPdfBoxManager(reactContext),
                new RCTPdfManager(reactContext),
                new RCTPngViewManager(reactContext));
    }
}
