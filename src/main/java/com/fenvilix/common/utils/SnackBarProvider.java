package com.fenvilix.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

public class SnackBarProvider {
    public static void broadcastSnackBar(Context context, String text) {
        // Only receivers registered for "snackbar-broadcast" in this process get the message, with
        // the text in the "text" extra.
        Intent intent = new Intent("snackbar-broadcast");
        intent.putExtra("text", text);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void broadcastSnackBar(final Context context, final String text, long delay) {
        // Posting on the main looper lets this be called from any thread; the broadcast goes out
        // after delay milliseconds.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                broadcastSnackBar(context, text);
            }
        }, delay);
    }

    public static void showSnackBar(View view, String text) {
        // A null or detached view shows nothing.
        if (view != null && view.getParent() != null) {
            Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    /**
     * Returns null when the view is null or detached, so callers must check before calling show.
     */
    public static Snackbar createSnackBar(View view, String text, int duration) {
        Snackbar snackbar = null;
        if (view != null && view.getParent() != null) {
            snackbar = Snackbar.make(view, text, duration);
        }
        return snackbar;
    }

    public static void showSnackBar(Activity activity, String text) {
        if (activity != null) {
            // The activity's content view is used as the anchor for the snackbar.
            showSnackBar(activity.findViewById(android.R.id.content), text);
        }
    }

}
