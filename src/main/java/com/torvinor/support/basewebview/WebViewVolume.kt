package com.torvinor.support.basewebview

import android.webkit.WebView
import java.util.Collections
import java.util.WeakHashMap

/**
 * Volume (0..1) of the audio and video of every web page; params of notice_set_volume and
 * web_set_volume.
 */
object WebViewVolume {
    private val webViews: MutableSet<WebView> = Collections.newSetFromMap(WeakHashMap())
    private var volume: Float? = null

    fun add(webView: WebView) {
        webViews.add(webView)
    }

    fun setWebViewVolume(params: String?) {
        volume = params?.trim()?.toFloatOrNull()?.coerceIn(0f, 1f) ?: return
        webViews.forEach { apply(it) }
    }

    /** Also run when a page has loaded, for the media it added. */
    fun apply(webView: WebView?) {
        val v = volume ?: return
        webView?.evaluateJavascript("document.querySelectorAll('audio,video').forEach(function(m){m.volume=$v})", null)
    }
}
