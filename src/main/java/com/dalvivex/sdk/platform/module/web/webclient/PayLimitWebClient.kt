/*
 * Handles the payment-restriction page in the web view. A uniwebview "close" command calls the
 * subclass's close. Other URLs, including "title" commands, fall through to BaseWebClient.
 */
package com.dalvivex.sdk.platform.module.web.webclient

import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView

import com.landaRen.support.utils.LogUtils

/**
 * 支付受限的WebClient处理
 */
internal abstract class PayLimitWebClient : BaseWebClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        LogUtils.d("shouldOverrideUrlLoading url :" + url)
        if (!TextUtils.isEmpty(url) && url!!.startsWith(URL_KEY)) {
            val uri = Uri.parse(url)
            val authority = uri.authority
            // Only this exact authority is consumed here; any other uniwebview command is consumed
            // by the base class without further action.
            if ("close" == authority) {
                close()
                return true
            }
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    abstract fun close()
}
