/*
 * Lazily creates one shared Picasso instance that downloads through an OkHttp client from
 * ServiceGenerator, with a 30 timeout and a disk cache. Double-checked locking on a volatile field
 * makes concurrent first calls build it once.
 */
package com.fenvilix.core.datatransfer.ui.cloud.viewer;

import android.annotation.SuppressLint;
import android.content.Context;

import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

/**
 * Singleton class for Picasso (http://square.github.io/picasso/)
 */
public class PicassoUtils {
    public static final String PICASSO_TAG = "CLOUD_VIEW";
    @SuppressLint("StaticFieldLeak")
    private static volatile Picasso instance;
    private static volatile boolean indicators = false;

    /**
     * Sets state of Picasso indicators
     *
     * @param indicatorEnabled switch state
     */
    public static void setIndicators(boolean indicatorEnabled) {
        // Read only when the instance is built, so changing it after the first getPicasso call
        // does not affect the existing instance.
        indicators = indicatorEnabled;
    }

    /**
     * Gets Picasso indicators state
     *
     * @return switch state
     */
    public static boolean getIndicators() {
        return indicators;
    }

    public static Picasso getPicasso(Context context) {
        if (instance == null) {
            //Only get the instance if one isn't available
            synchronized (PicassoUtils.class) {
                // Second check inside the lock, because another thread may have built the instance
                // while this one waited.
                if (instance == null) {
                    OkHttpClient client = ServiceGenerator.getOkHttpClient(new ServiceConfig(context).timeout(30));
                    // 250 * 1000000 = 250,000,000 bytes of cache in the app's cache directory.
                    client.setCache(new Cache(context.getCacheDir(), 250 * 1000000));
                    // The application context keeps the static instance from holding a
                    // shorter-lived context.
                    instance = new Picasso.Builder(context.getApplicationContext())
                            .downloader(new OkHttpDownloader(client))
                            .indicatorsEnabled(indicators)
                            .loggingEnabled(true)
                            .build();
                }
            }
        }

        return instance;
    }
}
