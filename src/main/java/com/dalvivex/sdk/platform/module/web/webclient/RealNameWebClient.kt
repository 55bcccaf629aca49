/*
 * Handles the real-name verification page in the web view. An "authenticationSuc" command calls
 * the subclass's onSuccess. Every other URL falls through to BaseWebClient, which still processes
 * title updates.
 */
package com.dalvivex.sdk.platform.module.web.webclient

import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView

import com.landaRen.support.utils.LogUtils

/**
 *  实名认证界面的WebClient
 */
internal abstract class RealNameWebClient : BaseWebClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        LogUtils.d("UserCenterWebClient->shouldOverrideUrlLoading:$url")
        if (!TextUtils.isEmpty(url) && url!!.startsWith(URL_KEY)) {
            val uri = Uri.parse(url)
            val authority = uri.authority

            // Unmatched authorities take the empty else branch and reach the base call below,
            // which consumes any remaining uniwebview URL.
            when (authority) {
                "authenticationSuc" -> {
                    onSuccess()
                    return true
                }

                else -> {

                }
            }
        }
        return super.shouldOverrideUrlLoading(view, url)
    }


    abstract fun onSuccess()
}
