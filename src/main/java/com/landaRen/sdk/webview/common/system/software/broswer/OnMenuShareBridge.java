/*
 * Bridges the page's share call to the native share module. It adds the page's callback name and
 * this bridge's webview name to the request, then passes the request as a string through
 * FrameworkHandler.moduleCall. The share result reaches the page later, under that callback name.
 */
package com.landaRen.sdk.webview.common.system.software.broswer;

import android.webkit.WebView;

import com.torvinor.framework.base.ComboConst;
import com.torvinor.framework.base.FrameworkHandler;
import com.torvinor.support.basewebview.js.BaseBridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's onMenuShare: shares what data describes through the share module; the result comes
 * back through WebViewModule to the page's callback.
 */
public class OnMenuShareBridge implements BaseBridge {
    /**
     * Sent with every request so the result can be routed back to the right webview.
     */
    private final String name;

    public OnMenuShareBridge(String name) {
        this.name = name;
    }

    @Override
    public void invoke(WebView webView, JSONObject data, String callback) {
        // When data is present it is changed in place, so the caller's object also gains both
        // keys.
        JSONObject params = data == null ? new JSONObject() : data;
        try {
            params.put(ComboConst.ModuleCallParamsKey.Web.CALLBACK_NAME, callback);
            params.put(ComboConst.ModuleCallParamsKey.Web.WEBVIEW_NAME, name);
        } catch (JSONException e) {
            // On a JSONException no share is requested and the page's callback is never called.
            return;
        }
        FrameworkHandler.Companion.getInstance().moduleCall(ComboConst.ModuleName.WEB, ComboConst.ModuleName.SHARE,
                ComboConst.ModuleCallFuncName.Share.SHARE, params.toString());
    }
}
