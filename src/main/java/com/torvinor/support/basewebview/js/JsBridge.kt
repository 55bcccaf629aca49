package com.torvinor.support.basewebview.js

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import org.json.JSONObject

/**
 * Added to a page as MiHoYoSDKInvoke: the page calls
 * postMessage('{"method":name,"data":{...},"callback":jsFunctionName}') and the bridge registered
 * under that name in [JsFactory] runs on the main thread.
 */
class JsBridge(private val webView: WebView) {

    @JavascriptInterface
    fun postMessage(message: String?) {
        val json = try {
            JSONObject(message ?: return)
        } catch (e: Exception) {
            return
        }
        val bridge = JsFactory.get(json.optString("method")) ?: return
        Handler(Looper.getMainLooper()).post { bridge.invoke(webView, json.optJSONObject("data"), json.optString("callback")) }
    }
}
