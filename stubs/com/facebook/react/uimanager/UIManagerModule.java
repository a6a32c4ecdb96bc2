// Stand-in for React Native (its runtime is native code no JVM loads): see README.
// The calls JS makes to build its views (createView, updateView, setChildren, commands) and the
// app's UI blocks all run in order on the UI thread, as React Native runs its UI operations.
package com.facebook.react.uimanager;

import android.util.TypedValue;
import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UIManagerModule extends ReactContextBaseJavaModule {
  private final NativeViewHierarchyManager nativeViewHierarchyManager = new NativeViewHierarchyManager();
  private final Map<String, ViewManager> viewManagers = new HashMap<>();
  private int nextRootViewTag = 1;

  public UIManagerModule(ReactApplicationContext reactContext, List<ViewManager> viewManagerList) {
    super(reactContext);
    for (ViewManager viewManager : viewManagerList) {
      viewManagers.put(viewManager.getName(), viewManager);
    }
  }

  @Override
  public String getName() {
    return "UIManager";
  }

  public int addRootView(View rootView) {
    int tag = nextRootViewTag;
    nextRootViewTag += 10;
    rootView.setId(tag);
    nativeViewHierarchyManager.addRootView(tag, rootView);
    return tag;
  }

  public void removeRootView(int rootViewTag) {
    nativeViewHierarchyManager.dropView(rootViewTag);
  }

  public void addUIBlock(UIBlock block) {
    UiThreadUtil.runOnUiThread(() -> block.execute(nativeViewHierarchyManager));
  }

  @ReactMethod
  public void createView(int tag, String className, int rootViewTag, ReadableMap props) {
    addUIBlock(hierarchy -> {
      ViewManager viewManager = viewManagers.get(className);
      if (viewManager == null) {
        throw new IllegalViewOperationException("No ViewManager found for class " + className);
      }
      ThemedReactContext context = new ThemedReactContext(getReactApplicationContext(), hierarchy.resolveView(rootViewTag).getContext());
      hierarchy.createView(context, tag, viewManager, props);
      updateLayout(hierarchy, tag, props);
    });
  }

  @ReactMethod
  public void updateView(int tag, String className, ReadableMap props) {
    addUIBlock(hierarchy -> {
      hierarchy.updateProperties(tag, props);
      updateLayout(hierarchy, tag, props);
    });
  }

  @ReactMethod
  public void setChildren(int viewTag, ReadableArray childrenTags) {
    addUIBlock(hierarchy -> hierarchy.setChildren(viewTag, childrenTags));
  }

  @ReactMethod
  public void dispatchViewManagerCommand(int reactTag, int commandId, ReadableArray commandArgs) {
    addUIBlock(hierarchy -> hierarchy.dispatchCommand(reactTag, commandId, commandArgs));
  }

  // Yoga's part: the style's left, top, width and height (dp) become the view's frame (px)
  private void updateLayout(NativeViewHierarchyManager hierarchy, int tag, ReadableMap props) {
    // Without both width and height, the view is never measured or laid out in this stub. React
    // Native computes a frame for every node from its whole style.
    if (props != null && props.hasKey("width") && props.hasKey("height")) {
      hierarchy.updateLayout(tag, px(props, "left"), px(props, "top"), px(props, "width"), px(props, "height"));
    }
  }

  private int px(ReadableMap props, String key) {
    float dp = props.hasKey(key) ? (float) props.getDouble(key) : 0;
    return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getReactApplicationContext().getResources().getDisplayMetrics()));
  }
}
