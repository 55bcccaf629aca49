package com.torvinor.support.basewebview

import android.content.Context
import android.webkit.WebView

/**
 * WebView whose pages can play video fullscreen through [WebViewChromeClient]; it takes the
 * volume set with [WebViewVolume].
 */
class VideoEnabledWebView(context: Context) : WebView(context) {
    init {
        WebViewVolume.add(this)
    }
}
