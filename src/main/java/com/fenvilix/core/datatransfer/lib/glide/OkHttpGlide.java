/*
 * Glide module that swaps Glide's network loader for an OkHttp client from the app's service
 * generator, so image URLs are fetched through the same client setup. registerComponents builds
 * that client with a timeout of 30, adds a logging interceptor only in debug mode, attaches a disk
 * cache, then registers a loader factory that turns each GlideUrl into an InputStream.
 */
package com.fenvilix.core.datatransfer.lib.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp.OkHttpGlideModule;
import com.bumptech.glide.integration.okhttp.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.fenvilix.framework.webservices.retrofit.OkHttpLoggerInterceptor;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.io.InputStream;

/**
 * This is a glide module which sets up the glide http client to be the same as the app's retrofit client.
 */
public class OkHttpGlide extends OkHttpGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide) {

        OkHttpClient client =  ServiceGenerator.getOkHttpClient(new ServiceConfig(context).timeout(30));
        if (ServiceGenerator.getDebug()) {
            client.interceptors().add(new OkHttpLoggerInterceptor());
        }

        // Cache size is in bytes: 250,000,000, about 238 MiB, kept under the app's cache
        // directory.
        client.setCache(new Cache(context.getCacheDir(), 250000000));

        glide.register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
    }
}
