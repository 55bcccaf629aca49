package com.dalvivex.sdk.platform.common.js

import android.webkit.WebView
import com.dalvivex.sdk.platform.module.BaseActivity
import com.dalvivex.sdk.platform.module.bind.ThirdPartyBindManager
import com.torvinor.support.basewebview.js.BaseBridge
import org.json.JSONObject

/**
 * The user center page's "thirdAuth": signs in with the login type in data (4 Google, 5 Facebook)
 * and calls the page's callback with the token, or with "" when the sign-in fails.
 */
class ThirdAuthBridge(private val activity: BaseActivity) : BaseBridge {
    override fun invoke(webView: WebView?, data: JSONObject?, callback: String?) {
        val reply = { token: String -> webView?.evaluateJavascript("$callback(${JSONObject.quote(token)})", null) }
        ThirdPartyBindManager.instance.thirdLogin(activity, data?.optInt("type") ?: 0, { reply(it) }, { reply("") })
    }
}
