/*
 * Intercepts WebView URLs that start with URL_KEY and lets the base client handle all other URLs.
 * onPageFinished tells the subscriber before the base class runs.
 */
package com.torvinor.module.notice

import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView

import com.torvinor.framework.utils.ComboLog
import com.landaRen.support.web.BaseWebViewClient

open class BaseWebClient : BaseWebViewClient() {

    companion object {
        var URL_KEY = "uniwebview://"
            private set
    }

    interface LoadUrlSubscriber {
        fun finish(url: String?)
        fun onError()
        fun updateTitle(title: String?)
    }

    var subscriber: LoadUrlSubscriber? = null

    private var isFirst = true

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        ComboLog.d("shouldOverrideUrlLoading url1 :$url")
        if (!TextUtils.isEmpty(url) && url!!.startsWith(URL_KEY)) {
            val uri = Uri.parse(url)
            if ("title" == uri.authority) {
                val title = uri.getQueryParameter("title")
                subscriber?.updateTitle(title)
                return true
            }

            NoticeHandler.getInstance().callNotify("notice_notify_uniwebview", url)
            return true
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        subscriber?.finish(url)
        super.onPageFinished(view, url)
    }
}
