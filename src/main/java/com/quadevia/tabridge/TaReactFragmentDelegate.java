/*
 * Hosts a React Native root inside an activity by extending ReactDelegate and changing only which
 * root view it creates.
 */
package com.quadevia.tabridge;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.facebook.react.ReactDelegate;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.quadevia.tabridge.utils.TaReflection;

public class TaReactFragmentDelegate extends ReactDelegate {
    private Activity mActivity;

    public TaReactFragmentDelegate(Activity activity, ReactNativeHost reactNativeHost, @Nullable String appKey, @Nullable Bundle launchOptions) {
        super(activity, reactNativeHost, appKey, launchOptions);
        mActivity = activity;
    }

    //Use the gesture handler root view
    @Override
    protected ReactRootView createRootView() {
        // The view class is given as a string and built through TaReflection with the stored
        // activity, so this class holds no compile-time reference to the gesture handler library.
        return TaReflection.initRootView("com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView", mActivity);
    }

}
