/*
 * Passes the message's state string to NoticeDialog.redPointChange; a null message passes null,
 * and a missing key passes an empty string.
 */
package com.torvinor.module.notice.js

import android.webkit.WebView
import com.torvinor.module.notice.NoticeDialog
import com.torvinor.support.basewebview.js.BaseBridge
import org.json.JSONObject

class AnnounceRedPointBridge(private val noticeDialog: NoticeDialog) : BaseBridge {
    override fun invoke(webView: WebView?, msg: JSONObject?, callback: String?) {
        noticeDialog.redPointChange(msg?.optString("state"))
    }
}
