package com.torvinor.support.basewebview.js

import android.webkit.WebView
import org.json.JSONObject

/** A native method that pages call through [JsBridge], registered by name in [JsFactory]. */
interface BaseBridge {
    fun invoke(webView: WebView?, data: JSONObject?, callback: String?)
}
