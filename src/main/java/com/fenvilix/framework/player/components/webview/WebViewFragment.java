/*
 * Fragment that shows a URL, passed in its arguments, in a WebView with JavaScript on and caching
 * off. getInstance stores only "URL", so "EXTERNAL" is false unless a caller adds it to the
 * arguments, which keeps links inside the WebView. The WebView is created in onCreateView, loads
 * in onViewCreated, follows the fragment's pause and resume, and is destroyed in onDestroy or when
 * a new view replaces it.
 */
package com.fenvilix.framework.player.components.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenvilix.R;

public class WebViewFragment extends Fragment {

    private String url;
    private WebView webView;
    /**
     * True from onCreateView until onDestroyView; getWebView returns null outside that span.
     */
    private boolean viewReady;

    public static WebViewFragment getInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getArguments().getString("URL");
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);

        // A view recreated after onDestroyView would otherwise leave the earlier WebView alive, so
        // it is destroyed before being replaced.
        if (webView != null) {
            webView.destroy();
        }

        this.webView = (WebView) view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);

        boolean external = getArguments().getBoolean("EXTERNAL", false);
        webView.setWebViewClient(new WebClient(external));

        // LOAD_NO_CACHE fetches every page from the network instead of the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        viewReady = true;

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // onViewCreated runs after onCreateView has set viewReady, so getWebView returns the new
        // WebView here.
        webView = getWebView();
        webView.loadUrl(url);
    }

    public WebView getWebView() {
        if (viewReady) {
			return webView;
		}
        else {
			return null;
		}
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause so the WebView stops extra work while the fragment is not in the
        // foreground.
        webView.onPause();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onResume() {
        webView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The WebView itself is kept here and destroyed only in onDestroy or in the next
        // onCreateView.
        viewReady = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }
}
