package com.torvinor.module.share

import android.app.Application
import android.content.Intent
import com.torvinor.framework.base.ComboConst
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.utils.ComboLog
import org.json.JSONObject

/**
 * Shares {title, text[, package]} through Android's share sheet, or straight to the app named by
 * package. Answers 0 once the share screen starts, else a ComboConst.ModuleCallCode.Share code: to
 * the game for share_share, to the calling module (with the params as data) for a module call.
 */
class ShareHandler private constructor() {
    companion object {
        val instance = ShareHandler()
    }

    private var app: Application? = null

    fun init(app: Application) {
        this.app = app
    }

    fun share(from: String, funcName: String, params: String?) {
        var code = 0
        var json = JSONObject()
        try {
            json = JSONObject(params!!)
            val context = app!!
            val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, json.optString("title"))
                .putExtra(Intent.EXTRA_TEXT, json.optString("text"))
            val pkg = json.optString("package")
            if (pkg.isEmpty()) {
                context.startActivity(Intent.createChooser(intent, json.optString("title")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } else if (intent.setPackage(pkg).resolveActivity(context.packageManager) == null) {
                code = ComboConst.ModuleCallCode.Share.SHARE_NOT_INSTALLED
            } else {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        } catch (e: Exception) {
            ComboLog.w("share failed", e)
            code = ComboConst.ModuleCallCode.Share.SHARE_FAILED
        }
        val msg = when (code) {
            0 -> "success"
            ComboConst.ModuleCallCode.Share.SHARE_NOT_INSTALLED -> "not installed"
            else -> "failed"
        }
        val handler = FrameworkHandler.instance
        if (from.isEmpty()) {
            handler.callback(funcName, handler.getResultJson(code, msg))
        } else {
            handler.moduleCallback(from, handler.getResultJson(code, msg, funcName, handler.getMap(json)))
        }
    }
}
