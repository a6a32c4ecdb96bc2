// Stand-in for React Native (its runtime is native code no JVM loads): see README.
// Makes a view for a React tag and applies JS props through the manager's @ReactProp setters.
package com.facebook.react.uimanager;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View> {
  public abstract String getName();

  protected abstract T createViewInstance(ThemedReactContext reactContext);

  public T createView(int reactTag, ThemedReactContext reactContext, @Nullable ReadableMap props) {
    T view = createViewInstance(reactContext);
    view.setId(reactTag);
    if (props != null) {
      updateProperties(view, props);
    }
    return view;
  }

  public void updateProperties(T view, ReadableMap props) {
    for (Method method : getClass().getMethods()) {
      ReactProp prop = method.getAnnotation(ReactProp.class);
      if (prop != null && props.hasKey(prop.name())) {
        try {
          method.invoke(this, view, value(props, prop, method.getParameterTypes()[1]));
        } catch (IllegalAccessException | InvocationTargetException e) {
          throw new RuntimeException("Error while updating property '" + prop.name() + "' of a view managed by: " + getName(), e);
        }
      }
    }
    onAfterUpdateTransaction(view);
  }

  private static Object value(ReadableMap props, ReactProp prop, Class<?> type) {
    String key = prop.name();
    boolean isNull = props.isNull(key);
    if (type == boolean.class) return isNull ? prop.defaultBoolean() : props.getBoolean(key);
    if (type == int.class) return isNull ? prop.defaultInt() : props.getInt(key);
    if (type == float.class) return isNull ? prop.defaultFloat() : (float) props.getDouble(key);
    if (type == double.class) return isNull ? prop.defaultDouble() : props.getDouble(key);
    if (isNull) return null;
    if (type == String.class) return props.getString(key);
    if (type == ReadableArray.class) return props.getArray(key);
    // Any other parameter type, such as a boxed Integer or Boolean, is read as a map in this stub.
    // React Native gives boxed types their own setters.
    return props.getMap(key);
  }

  protected void onAfterUpdateTransaction(T view) {
  }

  public void onDropViewInstance(T view) {
  }

  public void receiveCommand(T view, int commandId, @Nullable ReadableArray args) {
  }

  @Nullable
  public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
    return null;
  }
}
