/*
 * A lazily created singleton that builds VideoEnabledWebView instances with one fixed set of
 * WebSettings and also tears them down. getWebView makes a new view on every call and configures
 * it through initSetting; onDestroy is the matching cleanup. The instance is created on the first
 * getInstance call, through a holder class that the JVM initializes once.
 */
package com.landaRen.sdk.webview.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.torvinor.support.basewebview.VideoEnabledWebView;

/**
 * 提供 WebView 的管理类
 */
public class WebViewManager {

    /**
     * Holder idiom: INSTANCE is built when this class is first loaded, which getInstance triggers.
     */
    private static class WebviewHolder {
        private static final WebViewManager INSTANCE = new WebViewManager();
    }

    Context context = null;

    public static WebViewManager getInstance() {
        return WebviewHolder.INSTANCE;
    }

    /**
     * Each call returns a new web view owned by the caller, which is expected to release it
     * through onDestroy.
     */
    public VideoEnabledWebView getWebView(Context context) {
        return initSetting(new VideoEnabledWebView(context));
    }

    /**
     * 提供初始化WebView的配置
     *
     * @param webView WebView
     */
    @SuppressLint("JavascriptInterface")
    private VideoEnabledWebView initSetting(VideoEnabledWebView webView) {
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        WebSettings settings = webView.getSettings();
        //启用 JS
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setSavePassword(false);
        // CookieManager is process-wide, so accepting cookies here applies to every web view in
        // the app.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // With multiple windows and automatic window opening enabled, window.open requests go to
        // the WebChromeClient's onCreateWindow.
        settings.setSupportMultipleWindows(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // File access stays on, but pages loaded from file URLs cannot read other files or other
        // origins.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setMediaPlaybackRequiresUserGesture(false);

        // Text zoom is pinned at 100 percent.
        settings.setTextZoom(100);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets some insecure subresources load on HTTPS pages.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        return webView;
    }

    public void onDestroy(WebView webView) {
        // A null web view is ignored. clearCache(false) clears only the in-memory cache and leaves
        // disk files, and child views are removed before destroy.
        if (null != webView) {
            webView.stopLoading();
            webView.clearCache(false);
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
