// Stand-in for React Native (its runtime is native code no JVM loads): see README.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}
