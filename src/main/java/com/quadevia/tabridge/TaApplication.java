/*
 * After the base onCreate, registers a share interface through TaReflection. Builds the file
 * provider authority as the package name plus ".provider".
 */
package com.quadevia.tabridge;

import android.app.Application;

import com.quadevia.tabridge.utils.TaReflection;

public class TaApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        TaReflection.addShareInterface(this);
    }

    public String getFileProviderAuthority() {
        return getPackageName() + ".provider";
    }
}
