/*
 * Keeps one process-wide analytics provider behind a static facade. The real provider class comes
 * from setProvider or, failing that, from the class name in the analyticsProvider string resource,
 * and is built by reflection. It is always wrapped in a private AnalyticsProvider, which drops
 * calls when no delegate could be made and posts screen views and events to the main thread.
 */
package com.fenvilix.framework.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.R;

import java.lang.reflect.Constructor;

public class Analytics {

    public static final String TAG = "Analytics";

    private volatile static IAnalyticsProvider instance;

    /**
     * Once resolved from the resource it stays set, so later rebuilds skip the resource lookup.
     */
    private volatile static Class<? extends IAnalyticsProvider> providerClass = null;

    public static void setProvider(Context context, Class<? extends IAnalyticsProvider> clazz){
        synchronized (Analytics.class) {
            providerClass = clazz;

            // Clearing the instance first makes getInstance build a new provider from the newly
            // set class instead of returning the old one.
            instance = null;
            instance = getInstance(context);
        }
    }

    public static IAnalyticsProvider getInstance(Context context) {
        // Double-checked locking on the volatile field: the outer check skips the lock once an
        // instance exists, and the inner check stops two threads from both building one.
        if (instance == null) {
            synchronized (Analytics.class) {
                if (instance == null) {
                    instance = createProvider(context);
                }
            }
        }
        return instance;
    }

    /**
     * Never returns null. Any failure to find or construct the class, including a missing Context
     * constructor, is logged and yields a wrapper with a null delegate.
     */
    private static IAnalyticsProvider createProvider(Context context){

        IAnalyticsProvider instance = null;

        try {
            if (providerClass == null)
            {
                final String MODULE_NAME = context.getString(R.string.analyticsProvider);

                if (!TextUtils.isEmpty(MODULE_NAME)) {
                    providerClass = (Class<? extends IAnalyticsProvider>) Class.forName(MODULE_NAME);
                }
            }

            if(providerClass != null){

                Constructor<? extends IAnalyticsProvider> constructor;
                constructor = providerClass.getConstructor(Context.class);
                // The provider receives the application context, so it does not hold on to the
                // caller's activity.
                instance = constructor.newInstance(context.getApplicationContext());
            }
        } catch (Exception exception) {
            //there was an error trying to instantiate the AnalyticsProvider
            Log.e(TAG, exception.toString());
        }

        return new AnalyticsProvider(instance);
    }

    private static class AnalyticsProvider implements IAnalyticsProvider {

        private IAnalyticsProvider delegate;
        private Handler handler;
        private String lastScreen;

        AnalyticsProvider(IAnalyticsProvider delegate){
            this.delegate = delegate;
            this.handler = new Handler(Looper.getMainLooper());
            this.lastScreen = "";
        }

        /**
         * Only the last screen sent is remembered, so A, A, B, A sends A, B, A. lastScreen is
         * updated at once, not when the posted call runs.
         */
        @Override
        public void sendScreenView(final String screenName) {
            // skip repeated views of the same screen
            if (delegate != null && !TextUtils.isEmpty(screenName) && !screenName.equals(lastScreen)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        delegate.sendScreenView(screenName);
                    }
                });

                lastScreen = screenName;
            }
        }

        @Override
        public void sendAnalyticsEvent(final String category, final Enum action, final String label) {
            if (delegate != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        delegate.sendAnalyticsEvent(category, action, label);
                    }
                });
            }
        }

        @Override
        public void sendException(String exceptionCategory, String tagCode, Exception exception) {
            if (delegate != null) {
                // Unlike the posted calls, exceptions go to the delegate directly on the calling
                // thread.
                delegate.sendException(exceptionCategory, tagCode, exception);
            }
        }

        @Override
        public void sendCustomException(String exceptionCategory, String tagCode, Exception exception) {
            if (delegate != null) {
                delegate.sendCustomException(exceptionCategory, tagCode, exception);
            }
        }

        @Override
        public void sendCustomEvent(final String category, final String action, final String label) {
            if (delegate != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        delegate.sendCustomEvent(category, action, label);
                    }
                });
            }
        }
    }
}
