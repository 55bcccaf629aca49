package com.landaRen.support.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Sets up the web views of the SDK's pages and releases them.
 */
public class WebViewManager {
    private static final WebViewManager INSTANCE = new WebViewManager();

    public static WebViewManager getInstance() {
        return INSTANCE;
    }

    public WebView getWebView(Context context) {
        return getWebview(new WebView(context));
    }

    /**
     * The given web view, set up for the pages: scripts, DOM storage, no text zoom.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public <T extends WebView> T getWebview(T webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setTextZoom(100);
        settings.setMediaPlaybackRequiresUserGesture(false);
        return webView;
    }

    /**
     * Loads the url in a web view of its own so that the page is in the cache when it is shown;
     * with destroy the view is released once the page has loaded.
     */
    public WebView cacheUrl(Context context, String url, boolean destroy) {
        WebView webView = getWebView(context);
        if (destroy) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    onDestroy(view);
                }
            });
        }
        webView.loadUrl(url);
        return webView;
    }

    public void onDestroy(WebView webView) {
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
