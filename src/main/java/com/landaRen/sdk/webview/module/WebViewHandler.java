package com.landaRen.sdk.webview.module;

import android.text.TextUtils;
import android.webkit.WebView;

import com.landaRen.sdk.webview.MiHoYoWebview;
import com.landaRen.sdk.webview.framework.ContentWebViewHolder;
import com.torvinor.framework.base.ComboConst;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class WebViewHandler {
    private static final WebViewHandler INSTANCE = new WebViewHandler();

    public static WebViewHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Hands a share result {ret, msg} to the callback of the page that asked for it; data holds
     * the share params, with the page's web view and callback names.
     */
    public void shareCallback(Map<String, Object> result) throws JSONException {
        JSONObject data = (JSONObject) result.get("data");
        ContentWebViewHolder holder = MiHoYoWebview.get(data.optString(ComboConst.ModuleCallParamsKey.Web.WEBVIEW_NAME));
        String callbackName = data.optString(ComboConst.ModuleCallParamsKey.Web.CALLBACK_NAME);
        if (holder == null || TextUtils.isEmpty(callbackName)) {
            return;
        }
        final WebView webView = holder.getContentWebView().getWebView();
        final String js = callbackName + "(" + new JSONObject().put("ret", result.get("ret")).put("msg", result.get("msg")) + ")";
        MiHoYoWebview.mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(js, null);
            }
        });
    }
}
