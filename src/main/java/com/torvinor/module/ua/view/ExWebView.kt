package com.torvinor.module.ua.view

import android.app.Activity
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

/**
 * A full-size web view for an agreement page; url is loaded at once unless empty. Pages stay in it,
 * and the page's uniwebview://close link closes the activity.
 */
class ExWebView(activity: Activity, url: String) : FrameLayout(activity) {
    val webView = WebView(activity)

    init {
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url?.startsWith("uniwebview://close") != true) return false
                activity.finish()
                return true
            }
        }
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        if (url.isNotEmpty()) webView.loadUrl(url)
    }
}
