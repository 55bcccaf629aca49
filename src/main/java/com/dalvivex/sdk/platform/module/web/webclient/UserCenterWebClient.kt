/*
 * Handles the user-centre page in the web view. It maps uniwebview command authorities onto
 * abstract actions the subclass implements: binding accounts, token errors, switching accounts and
 * password changes. Each matched command is consumed. Unmatched commands and normal URLs go to
 * BaseWebClient, which handles "title" and swallows other uniwebview URLs.
 */
package com.dalvivex.sdk.platform.module.web.webclient

import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView

import com.landaRen.support.utils.LogUtils

/**
 *  用户中心界面的WebClient
 */
internal abstract class UserCenterWebClient : BaseWebClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // 不记录查询参数，避免token进入日志
        LogUtils.d("UserCenterWebClient->shouldOverrideUrlLoading:${url?.substringBefore('?')}")
        if (!TextUtils.isEmpty(url) && url!!.startsWith(URL_KEY)) {
            val uri = Uri.parse(url)
            val authority = uri.authority

            when (authority) {
                "bind_account" -> {
                    bind()
                    return true
                }

                "token_error" -> {
                    tokenError()
                    return true
                }

                "switch_account" -> {
                    // The "switch_account" command is delivered as logout().
                    logout()
                    return true
                }

                "bindFacebook" -> {
                    bindFacebook()
                    return true
                }

                "bindGoogle" -> {
                    bindGoogle()
                    return true
                }

                "login" -> {
                    //用户中心发过来的token
                    val token = uri.getQueryParameter("token")
                    // The "login" command is delivered as changePwd. A missing token parameter
                    // becomes an empty string, so implementations always receive a non-null value.
                    changePwd(token ?: "")
                    return true
                }
                else -> {

                }
            }
        }
        // Reached for non-command URLs and for unmatched authorities after the empty else branch.
        return super.shouldOverrideUrlLoading(view, url)
    }

    abstract fun tokenError()

    abstract fun logout()

    abstract fun bind()

    abstract fun bindFacebook()

    abstract fun bindGoogle()

    abstract fun changePwd(token: String)
}
