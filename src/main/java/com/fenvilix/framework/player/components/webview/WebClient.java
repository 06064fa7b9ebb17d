/*
 * A WebViewClient with two modes. By default the WebView follows links itself. In external mode
 * each link goes to another app: market links launch the installed app, or else open the store,
 * and all other links go to the system. A progress bar is shown when a load takes more than 500 ms
 * and hidden when the page finishes. One handler is shared by the start and finish callbacks, so
 * finishing cancels a show that is still pending.
 */
package com.fenvilix.framework.player.components.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fenvilix.R;

public class WebClient extends WebViewClient {

    /**
     * Bound to the looper of the thread that creates the client, so the delayed show runs on that
     * thread.
     */
    Handler handler = new Handler(Looper.myLooper());
    boolean external;

    public WebClient() {
        super();
    }

    public WebClient(boolean external) {
        this();
        this.external = external;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!external) {
            // Returning false lets the WebView load the URL itself.
            return false;
        }

        Uri uri = Uri.parse(url);

        if (uri.getScheme().contains("market")) {
            return launchPackage(view.getContext(), url, uri);
        }

        // Otherwise allow the OS to handle it
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app handles this link.
            }
        }

        // Every external link ends up here, so the WebView never loads it itself, even when the
        // URL is empty or no app accepts it.
        return true;
    }

    private boolean launchPackage(Context context, String url, Uri uri) {
        String pkg[] = url.split("=");

        if (pkg.length >= 2) {
            String packageName = pkg[1].split("&")[0];
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);

            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            }
            else {
                // The package is not installed, so the market URI is opened instead, normally in a
                // store app.
                launchIntent = new Intent(Intent.ACTION_VIEW, uri);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(launchIntent);
                } catch (ActivityNotFoundException e) {
                    // No store app is installed to open the market link.
                }
            }
        }

        // Also returns true when the URL has no "=", in which case nothing is launched.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        //get ref to the progress bar
        final ProgressBar progressBar = (ProgressBar) view.getRootView().findViewById(R.id.webview_progressBar);

        // show the progress bar only if loading takes longer than half a second
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }, 500);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        ProgressBar progressBar;
        // Removes every pending callback, including a show that has not run yet, so a page that
        // finishes within 500 ms never shows the bar.
        handler.removeCallbacksAndMessages(null);
        progressBar = (ProgressBar) view.getRootView().findViewById(R.id.webview_progressBar);

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        //error in accessing the website
        Toast.makeText(view.getContext(), "Connection error", Toast.LENGTH_SHORT).show();
    }
}
