/*
 * Handles the third-party login page in the web view. A "sdkThirdLogin" command passes the
 * accessToken query value to the subclass's onSuccess. Other URLs go to BaseWebClient.
 */
package com.dalvivex.sdk.platform.module.web.webclient

import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView

import com.landaRen.support.utils.LogUtils

/**
 * Twitter 登录
 */
internal abstract class TwitterLoginWebClient : BaseWebClient() {


    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // 不记录查询参数，避免accessToken进入日志
        LogUtils.d("shouldOverrideUrlLoading url :" + url?.substringBefore('?'))
        if (!TextUtils.isEmpty(url) && url!!.startsWith(URL_KEY)) {
            val uri = Uri.parse(url)
            val authority = uri.authority
            // TextUtils.equals tolerates a null authority. A missing accessToken parameter reaches
            // onSuccess as null.
            if (TextUtils.equals("sdkThirdLogin", authority)) {
                val accessToken = uri.getQueryParameter("accessToken")
                onSuccess(accessToken)
                return true
            }
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    abstract fun onSuccess(token: String?)
}
