/*
 * Exposes GraphBox to React under the name RCTGraphBox and copies each React prop onto the view.
 * After every batch of prop updates it passes the box to the shared GraphManager, which shows or
 * hides it and schedules its crop.
 */
package com.library.pdf.graph;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class RCTGraphBoxManager extends SimpleViewManager<GraphBox> {

    private final GraphManager mgrInstance;

    private static final String REACT_CLASS = "RCTGraphBox";

    public RCTGraphBoxManager(ReactApplicationContext context) {
        this.mgrInstance = GraphManager.getInstance();
    }


    @Override
    public GraphBox createViewInstance(ThemedReactContext context) {
        return new GraphBox(context);
    }

    @ReactProp(name = "index")
    public void setIndex(GraphBox view, int position) {
        view.setIndex(position);
    }

    @ReactProp(name = "path")
    public void setPath(GraphBox view, String path) {
        view.setPath(path);
    }

    @ReactProp(name = "coordinates")
    public void setCoordinates(GraphBox view, ReadableMap coordinates) {
        view.setCoordinates(coordinates);
    }

    @ReactProp(name = "pageSize")
    public void setPageSize(GraphBox view, ReadableMap pageSize) {
        view.setPageSize(pageSize);
    }

    @ReactProp(name = "visible")
    public void setVisible(GraphBox view, boolean visible) {
        view.setVisible(visible);
    }

    @ReactProp(name = "skipEmpty")
    public void setSkipEmpty(GraphBox view, boolean skipEmpty) {
        view.setSkipEmpty(skipEmpty);
    }

    /**
     * Runs after each prop batch, so the crop uses the path and coordinates just set above.
     */
    @Override
    public void onAfterUpdateTransaction(GraphBox box) {
        super.onAfterUpdateTransaction(box);
        mgrInstance.addToList(box);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * Empty, and the base method is not called, so nothing happens here when React drops a box.
     */
    @Override
    public void onDropViewInstance(GraphBox view) {
    }
}
