/*
 * Handles the forgot-password page in the web view. A "register" or "login" command hands the
 * username and password from the query to the subclass's onSuccess. Every other URL goes to
 * BaseWebClient.
 */
package com.dalvivex.sdk.platform.module.web.webclient

import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView

import com.landaRen.support.utils.LogUtils

/**
 * 忘记密码webclient
 */
internal abstract class ForgetPwdWebClient : BaseWebClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // 不记录查询参数，避免用户名和密码进入日志
        LogUtils.d("shouldOverrideUrlLoading url :" + url?.substringBefore('?'))
        if (!TextUtils.isEmpty(url) && url!!.startsWith(URL_KEY)) {
            val uri = Uri.parse(url)
            val authority = uri.authority
            // Both commands lead to the same callback. A missing username or password parameter
            // reaches onSuccess as null.
            if ("register" == authority || "login" == authority) {
                val username = uri.getQueryParameter("username")
                val password = uri.getQueryParameter("password")
                onSuccess(username, password)
                return true
            }
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    abstract fun onSuccess(username: String?, password: String?)
}
