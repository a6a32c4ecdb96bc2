/*
 * Exposes the PdfBox view to React Native under the name RCTPdfBox. Each JS prop is passed
 * straight to the matching PdfBox setter. After every batch of prop updates, the view is handed to
 * the shared PDFiumManager. The onBoxDrawn and onPdfError events are registered so that JS
 * handlers can receive them.
 */
package com.library.pdf.pdfbox;

import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class RCTPdfBoxManager extends SimpleViewManager<PdfBox> {
    private static final String REACT_CLASS = "RCTPdfBox";

    /**
     * Fetched once, in the constructor, from PDFiumManager.getInstance, and used for every view
     * this manager creates.
     */
    private final PDFiumManager mgrInstance;
    /**
     * Holds only the most recently created view. The prop setters ignore it and use the view React
     * passes in.
     */
    private PdfBox pdfBox;
    private Context context;

    public RCTPdfBoxManager(ReactApplicationContext reactContext) {
        this.context = reactContext;
        this.mgrInstance = PDFiumManager.getInstance(reactContext);
    }
    @Override
    public PdfBox createViewInstance(ThemedReactContext reactContext) {
        this.pdfBox = new PdfBox(reactContext);
        return pdfBox;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @ReactProp(name = "path")
    public void setPath(PdfBox pdfBox, String path){
        pdfBox.setPath(path);
    }

    @ReactProp(name = "coordinates")
    public void setCoordinates(PdfBox pdfBox, ReadableMap map){
        pdfBox.setCoordinates(map);
    }

    @ReactProp(name = "pageSize")
    public void setPageSize(PdfBox pdfBox, ReadableMap map){
        pdfBox.setPageSize(map);
    }

    @ReactProp(name = "scale")
    public void setScale(PdfBox pdfBox, float scale){
        pdfBox.setScale(scale);
    }

    @ReactProp(name = "pageId")
    public void setPageId(PdfBox pdfBox, int id){
        Log.d(REACT_CLASS, "set page id: " + id);
        pdfBox.setPageId(id);
    }

    @ReactProp(name = "artId")
    public void setArtId(PdfBox pdfBox, int id){
        Log.d(REACT_CLASS, "set art id: " + id);
        pdfBox.setArtId(id);
    }

    @ReactProp(name = "visible")
    public void setVisible(PdfBox pdfBox, boolean visible) {
        pdfBox.setVisible(visible);
    }

    @ReactProp(name = "skipEmpty")
    public void setSkipEmpty(PdfBox pdfBox, boolean skipEmpty) {
        pdfBox.setSkipEmpty(skipEmpty);
    }

    /**
     * React calls this once all props in an update batch are applied, so addToList sees the view
     * fully configured. It runs after every batch, so the same view can be added more than once.
     */
    @Override
    public void onAfterUpdateTransaction(PdfBox view) {
        super.onAfterUpdateTransaction(view);
        mgrInstance.addToList(view);
    }

    /**
     * This empty override means that nothing, including mgrInstance, is notified when React drops
     * a view.
     */
    @Override
    public void onDropViewInstance(PdfBox view) {
    }

    /**
     * Each event name maps to a registrationName of the same name, so JS props called onBoxDrawn
     * and onPdfError receive these direct events.
     */
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        Map<String, Object> export = MapBuilder.newHashMap();
        export.put("onBoxDrawn", MapBuilder.of("registrationName", "onBoxDrawn"));
        export.put("onPdfError", MapBuilder.of("registrationName", "onPdfError"));
        return export;
    }


}
