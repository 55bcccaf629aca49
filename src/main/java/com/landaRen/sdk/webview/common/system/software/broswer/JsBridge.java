package com.landaRen.sdk.webview.common.system.software.broswer;

import android.app.Activity;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.landaRen.sdk.webview.common.utils.UnityUtils;

/**
 * Between a page of the web SDK and its native side: events go to the page's MiHoYoGameJS
 * function, uniwebview:// messages go to the engine.
 */
public class JsBridge {
    private final Activity activity;
    private WebView webView;

    public JsBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public void callMiHoYoGameJS(Object event) {
        final String js = "window.MiHoYoGameJS && MiHoYoGameJS(" + new Gson().toJson(event) + ")";
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.evaluateJavascript(js, null);
                }
            }
        });
    }

    public void jsCallNative(String name, String url) {
        UnityUtils.sendUnityMessage(name, "OnGetWebViewMessage", url);
    }

    public void onWebDialogStop() {
        webView = null;
    }
}
