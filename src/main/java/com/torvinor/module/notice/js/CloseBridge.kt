/*
 * Lets the notice page close the native dialog: any call, whatever its data or callback, dismisses
 * the NoticeDialog it was built with.
 */
package com.torvinor.module.notice.js

import android.webkit.WebView
import com.torvinor.module.notice.NoticeDialog
import com.torvinor.support.basewebview.js.BaseBridge
import org.json.JSONObject

class CloseBridge(private val noticeDialog: NoticeDialog) : BaseBridge {

    override fun invoke(webView: WebView?, data: JSONObject?, callback: String?) {
        noticeDialog.dismiss()
    }
}
