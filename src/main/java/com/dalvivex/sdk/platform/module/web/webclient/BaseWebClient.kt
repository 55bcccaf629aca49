package com.dalvivex.sdk.platform.module.web.webclient

import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView

import com.landaRen.support.utils.LogUtils
import com.landaRen.support.web.BaseWebViewClient

internal open class BaseWebClient : BaseWebViewClient() {

    companion object {
        val URL_KEY: String = "uniwebview://"
    }

    private var isFirst: Boolean = true

    var subscriber: LoadUrlSubscriber? = null

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)

    }

    override fun onPageFinished(view: WebView?, url: String?) {
        subscriber?.finish(url)
        super.onPageFinished(view, url)
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, url: String?) {
        // When subscriber is null, the safe call yields null and super handles the error; when it
        // is set, onError returns Unit, so super is skipped.
        subscriber?.onError()?:super.onReceivedError(view, errorCode, description, url)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        LogUtils.d("shouldOverrideUrlLoading url :" + url)
        // A null or empty URL fails isEmpty first, so the non-null assertion only runs on a real
        // string.
        if (!TextUtils.isEmpty(url) && url!!.startsWith(URL_KEY)) {
            val uri = Uri.parse(url)
            val authority = uri.authority
            if ("title" == authority) {
                // Gives null when the query has no title parameter, and the subscriber receives
                // that null.
                val title = uri.getQueryParameter("title")
                subscriber?.updateTitle(title)
            }
            // Every uniwebview URL is consumed here, including unknown commands, so the WebView
            // never tries to navigate to that scheme.
            return true
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    interface LoadUrlSubscriber{
        fun updateTitle(title: String?)
        fun finish(url: String?)
        fun onError()
    }
}
