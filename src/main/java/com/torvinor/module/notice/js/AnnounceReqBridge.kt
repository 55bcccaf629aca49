/*
 * Handles a report request from the notice page. It reads the url field; while the dialog is
 * showing it fires a GET at once, and otherwise it stores the url in the dialog's
 * cacheReportUrlFromH5 list.
 */
package com.torvinor.module.notice.js

import android.text.TextUtils
import android.webkit.WebView
import com.torvinor.module.notice.NoticeDialog
import com.torvinor.module.notice.constants.NoticeConst
import com.torvinor.support.basewebview.js.BaseBridge
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.SimpleCallback
import org.json.JSONObject

class AnnounceReqBridge(private val noticeDialog: NoticeDialog) : BaseBridge {
    override fun invoke(webView: WebView?, data: JSONObject?, callback: String?) {
        val reportUrl = data?.optString(NoticeConst.Key.URL)

        if (noticeDialog.isShowing) {
            // Both callbacks are empty, so success and failure are ignored; only the request is
            // sent.
            OkhttpHelper.get(reportUrl, null, object : SimpleCallback<Any>() {
                override fun onUiSuccess(data: Any?) {

                }

                override fun onUiFailure(code: Int, message: String?) {

                }
            })
        } else {
            // 公告未显示时先缓存上报地址
            if (!TextUtils.isEmpty(reportUrl)) {
                noticeDialog.cacheReportUrlFromH5.add(reportUrl!!)
            }
        }

    }
}
