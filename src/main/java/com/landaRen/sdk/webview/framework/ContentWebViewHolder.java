/*
 * Pairs one ContentWebView with the WebDialog that displays it, so the engine can drive a named
 * page through one object. The constructor builds both, puts the view inside the dialog, and sends
 * the view's own close request to close(). Most methods then forward to one of two places. Page
 * options go to the WebView's settings or the WebView itself. Visibility and frame go to the
 * dialog. close() also tells the global MiHoYoWebview.listener, when one is set.
 */
package com.landaRen.sdk.webview.framework;

import android.app.Activity;
import android.view.View;
import android.webkit.WebSettings;

import com.landaRen.sdk.webview.MiHoYoWebview;
import com.landaRen.sdk.webview.common.view.ContentWebView;
import com.landaRen.sdk.webview.entity.GameFrame;

/**
 * One named web view of the engine: a ContentWebView shown in a WebDialog.
 */
public class ContentWebViewHolder {
    private final ContentWebView contentWebView;
    private final WebDialog webDialog;

    public ContentWebViewHolder(Activity activity, String name) {
        contentWebView = new ContentWebView(activity, name);
        webDialog = new WebDialog(activity, true);
        webDialog.setContentView(contentWebView);
        // A close started inside the page goes through close(), so the global listener hears about
        // it the same way as a close called from outside.
        contentWebView.setOnCloseListener(new ContentWebView.OnCloseListener() {
            @Override
            public void onClose() {
                close();
            }
        });
    }

    private WebSettings settings() {
        // Settings are looked up from the WebView on each call rather than kept in a field.
        return contentWebView.getWebView().getSettings();
    }

    public String getUserAgent() {
        return settings().getUserAgentString();
    }

    public void setUserAgent(String userAgent) {
        settings().setUserAgentString(userAgent);
    }

    public void load(String url) {
        // The content view is given the url before loading starts.
        contentWebView.openFullScreenMode(url);
        contentWebView.getWebView().loadUrl(url);
    }

    public void show() {
        webDialog.show();
    }

    public void hide() {
        webDialog.hide();
    }

    public void close() {
        webDialog.close();
        // The listener is a static that may be unset, so it is checked on every close.
        if (MiHoYoWebview.listener != null) {
            MiHoYoWebview.listener.onClose();
        }
    }

    public void setZoomEnable(boolean enabled) {
        settings().setSupportZoom(enabled);
        // Both zoom switches follow the same flag, so turning zoom off also removes the built-in
        // controls.
        settings().setBuiltInZoomControls(enabled);
    }

    public void setFrame(int x, int y, int width, int height) {
        webDialog.setFrame(new GameFrame(x, y, width, height));
    }

    public void setBouncesEnabled(boolean enabled) {
        // Bounce is mapped onto over-scroll mode: ALWAYS when enabled, NEVER when disabled.
        contentWebView.getWebView().setOverScrollMode(enabled ? View.OVER_SCROLL_ALWAYS : View.OVER_SCROLL_NEVER);
    }

    public void setBackEnabled(boolean enabled) {
        webDialog.setBackEnabled(enabled);
    }

    public void hideNavigationBar(boolean hidden) {
        contentWebView.hideNavigationBar(hidden);
    }

    public ContentWebView getContentWebView() {
        return contentWebView;
    }
}
