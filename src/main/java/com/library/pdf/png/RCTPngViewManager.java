/*
 * Exposes PngView to React Native under the name RCTPngView. Its only prop, path, is passed to the
 * view as a File, but only if that file exists. Otherwise, an onImageError direct event with an
 * empty map is sent to JS for that view's id.
 */
package com.library.pdf.png;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.io.File;
import java.util.Map;

public class RCTPngViewManager extends SimpleViewManager<PngView> {
    private static final String REACT_CLASS = "RCTPngView";

    private final ReactApplicationContext reactContext;
    public RCTPngViewManager(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }
    @Override
    protected PngView createViewInstance(ThemedReactContext reactContext) {
        return new PngView(reactContext, null);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @ReactProp(name = "path")
    public void setPath(PngView view, String path){
        // A null path makes new File throw a NullPointerException, so it lands in the catch block
        // and is reported as onImageError.
        try{
            File f = new File(path);
            if(f.exists()){
                view.setPath(f);
            }else{
                // The event is keyed by the view's React tag, so only that component's
                // onImageError handler fires.
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        view.getId(),
                        "onImageError",
                        Arguments.createMap());
            }
        }catch (Exception e){
            reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                    view.getId(),
                    "onImageError",
                    Arguments.createMap());
        }

    }

    /**
     * Registers onImageError under the same registrationName, so the JS prop of that name receives
     * the event.
     */
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        Map<String, Object> export = MapBuilder.newHashMap();
        export.put("onImageError", MapBuilder.of("registrationName", "onImageError"));
        return export;
    }
}
