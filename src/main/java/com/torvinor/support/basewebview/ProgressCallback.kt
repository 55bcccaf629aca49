/*
 * Gets page load progress from WebViewChromeClient, from 0 to 100.
 */
package com.torvinor.support.basewebview

import android.webkit.WebView

interface ProgressCallback {
    fun onProgressChanged(webView: WebView?, progress: Int)
}
