/*
 * Exposes HrBox to React Native as the view "RCTHrBox". Each new view gets a listener that turns
 * HrManager callbacks into the direct events topHrDownloaded, topHrLoaded and topHrError, which JS
 * receives as onHrDownloaded, onHrLoaded and onHrError. Prop setters only store values on the
 * view. After each batch of props, onAfterUpdateTransaction resets the retry count and passes the
 * view to HrManager.addToList, which either queues a load or hides the view. Command 0 forces a
 * reload even when an image is already shown.
 */
package com.library.pdf.hr;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Map;

public class RCTHrBoxManager extends SimpleViewManager<HrBox> {
    private static final String REACT_CLASS = "RCTHrBox";
    /**
     * Command id that forces a box to reload.
     */
    private static final int INVALIDATE_BOX = 0;
    private final HrManager mgrInstance;
    private ReactApplicationContext reactContext;

    public RCTHrBoxManager(ReactApplicationContext reactContext) {
        super();
        this.mgrInstance = HrManager.getInstance();
        this.reactContext = reactContext;
    }

    @Override
    public HrBox createViewInstance(ThemedReactContext context) {
        HrBox view = new HrBox(context);
        // onDownloaded and onError can be called from a pool worker thread, while onLoadEnd runs
        // on the UI thread.
        view.setListener(new OnDownloadListener() {
            @Override
            public void onDownloaded(HrBox view) {
                dispatchEvent(view, HrManager.EVENT_HR_DOWNLOADED);
            }

            @Override
            public void onError(HrBox view, Throwable e) {
                dispatchEvent(view, HrManager.EVENT_HR_ERROR, e);
            }

            @Override
            public void onLoadEnd(HrBox view) {
                dispatchEvent(view, HrManager.EVENT_HR_LOADED);
            }
        });
        return view;
    }

    @ReactProp(name = "name")
    public void setName(HrBox view, String name) {
        view.setName(name);
    }

    @ReactProp(name = "index")
    public void setIndex(HrBox view, int value) {
        view.setIndex(value);
    }

    @ReactProp(name = "url")
    public void setUrl(HrBox view, String value) {
        view.setUrl(value);
    }

    @ReactProp(name = "path")
    public void setPath(HrBox view, String value) {
        view.setPath(value);
    }

    @ReactProp(name = "zipPath")
    public void setZipPath(HrBox view, String value) {
        view.setZipPath(value);
    }

    @ReactProp(name = "visible")
    public void setVisible(HrBox view, boolean value) {
        view.setVisible(value);
    }

    @ReactProp(name = "skipEmpty")
    public void setSkipEmpty(HrBox view, boolean mode) {
        view.setSkipEmpty(mode);
    }

    @ReactProp(name = "graph")
    public void setGraph(HrBox view, boolean mode) {
        view.setGraph(mode);
    }

    /**
     * Nothing happens when a view is dropped, and tasks already queued for it stay in the queue.
     */
    @Override
    public void onDropViewInstance(HrBox view) {
    }

    /**
     * Runs once per prop batch, so several props changed together lead to a single addToList call.
     * Resetting retry gives each update a fresh set of OutOfMemoryError retries.
     */
    @Override
    public void onAfterUpdateTransaction(HrBox view) {
        super.onAfterUpdateTransaction(view);
        view.setRetry(0);
        mgrInstance.addToList(view);
    }

    @Override
    public void receiveCommand(final HrBox view, int commandId, ReadableArray args) {
        super.receiveCommand(view, commandId, args);
        switch (commandId) {
            // The invalidate flag makes renderBox load again even though isDrawn is true.
            case INVALIDATE_BOX:
              view.setRetry(0);
              view.setInvalidate(true);
              mgrInstance.addToList(view);
              break;
        }
    }

    /**
     * The event carries only "message", taken from getMessage(), which may be null.
     */
    public void dispatchEvent(final HrBox view, String eventName, Throwable e) {
        WritableMap event = Arguments.createMap();
        event.putString("message", e.getMessage());

        reactContext
                .getJSModule(RCTEventEmitter.class)
                .receiveEvent(view.getId(), eventName, event);
    }

    public void dispatchEvent(final HrBox view, String eventName) {
        WritableMap event = Arguments.createMap();
        reactContext
                .getJSModule(RCTEventEmitter.class)
                .receiveEvent(view.getId(), eventName, event);
    }

    /**
     * Maps each native event name to the JS prop that receives it, e.g. topHrLoaded to onHrLoaded.
     */
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.<String, Object>builder()
                .put(HrManager.EVENT_HR_DOWNLOADED, MapBuilder.of("registrationName", "onHrDownloaded"))
                .put(HrManager.EVENT_HR_LOADED, MapBuilder.of("registrationName", "onHrLoaded"))
                .put(HrManager.EVENT_HR_ERROR, MapBuilder.of("registrationName", "onHrError"))
                .build();
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
