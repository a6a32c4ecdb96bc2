/*
 * Glide app module that, below Android O (API 26), swaps Glide's network loader for one backed by
 * a default OkHttpClient. On newer versions it only logs and registers nothing.
 */
package com.rennotra;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;

@GlideModule
public class UnsafeOkHttpGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        Log.d("UNSAFE_GLIDE_MODULE", "register OkHttpClient");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            final OkHttpClient client = new OkHttpClient();
            // Replacing the loader for the GlideUrl-to-InputStream pair sends every GlideUrl fetch
            // through this client.
            registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
        }
    }
}
