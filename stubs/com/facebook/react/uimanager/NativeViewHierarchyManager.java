// Stand-in for React Native (its runtime is native code no JVM loads): see README.
// Resolves React tags to the views made for them, on the UI thread.
package com.facebook.react.uimanager;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

public class NativeViewHierarchyManager {
  private final SparseArray<View> tagsToViews = new SparseArray<>();
  private final SparseArray<ViewManager> tagsToViewManagers = new SparseArray<>();

  public synchronized View resolveView(int tag) {
    View view = tagsToViews.get(tag);
    if (view == null) {
      throw new IllegalViewOperationException("Trying to resolve view with tag " + tag + " which doesn't exist");
    }
    return view;
  }

  private synchronized ViewManager resolveViewManager(int tag) {
    ViewManager viewManager = tagsToViewManagers.get(tag);
    if (viewManager == null) {
      throw new IllegalViewOperationException("ViewManager for tag " + tag + " could not be found");
    }
    return viewManager;
  }

  synchronized void addRootView(int tag, View view) {
    tagsToViews.put(tag, view);
  }

  /**
   * Only this tag's entries are removed. React Native's dropView also drops each child of a
   * ViewGroup recursively, so child tags stay registered in this stub.
   */
  synchronized void dropView(int tag) {
    View view = tagsToViews.get(tag);
    ViewManager viewManager = tagsToViewManagers.get(tag);
    if (viewManager != null && view != null) {
      viewManager.onDropViewInstance(view);
    }
    tagsToViews.remove(tag);
    tagsToViewManagers.remove(tag);
  }

  synchronized void createView(ThemedReactContext context, int tag, ViewManager viewManager, @Nullable ReadableMap props) {
    tagsToViewManagers.put(tag, viewManager);
    tagsToViews.put(tag, viewManager.createView(tag, context, props));
  }

  @SuppressWarnings("unchecked")
  synchronized void updateProperties(int tag, ReadableMap props) {
    resolveViewManager(tag).updateProperties(resolveView(tag), props);
  }

  synchronized void updateLayout(int tag, int x, int y, int width, int height) {
    View view = resolveView(tag);
    view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    view.layout(x, y, x + width, y + height);
  }

  synchronized void setChildren(int tag, ReadableArray childrenTags) {
    ViewGroup parent = (ViewGroup) resolveView(tag);
    for (int i = 0; i < childrenTags.size(); i++) {
      parent.addView(resolveView(childrenTags.getInt(i)));
    }
  }

  @SuppressWarnings("unchecked")
  synchronized void dispatchCommand(int tag, int commandId, @Nullable ReadableArray args) {
    resolveViewManager(tag).receiveCommand(resolveView(tag), commandId, args);
  }
}
