/*
 * Exposes the notice feature to the host framework as a singleton module that forwards
 * string-named calls to NoticeHandler and NoticePicHandler. invoke, invokeReturn and moduleCall
 * each switch on the function name and ignore names they don't know. Lifecycle hooks share
 * NoticeHandler.dialogCache, which maps each dialog to a Boolean flag. Going to the background
 * stops the server and hides flagged dialogs, going forward restarts the server, and onResume
 * shows the flagged dialogs again. init needs SDKConfig's activity to be set first.
 */
package com.torvinor.module.notice

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

import com.torvinor.framework.base.BaseModule
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.basewebview.WebViewVolume
import com.torvinor.support.localhttp.LocalHttpManager

object NoticeModule : BaseModule() {

    /**
     * Only the context is handed to NoticeHandler, and params is ignored.
     */
    override fun attachBaseContext(context: Context, params: String?) {
        NoticeHandler.instance.attachBaseContext(context)
    }

    override fun setDevParams(params: String) {

    }

    override fun init() {
        // Reads SDKConfig's activity to get its application context, so that activity must already
        // be set when init runs.
        LocalHttpManager.instance.init(SDKConfig.instance.activity.applicationContext)
    }

    override fun appOnCreate(app: Application) {

    }

    override fun onAppBackground() {
        super.onAppBackground()
        ComboLog.d("onAppBackground")
        NoticeHandler.instance.stopServer()
        // Only dialogs whose flag is true are hidden, and the flag is left as it is so that
        // onResume can show the same dialogs again.
        for (entry in NoticeHandler.instance.dialogCache.entries) {
            ComboLog.d("onAppBackground:" + entry.key!!.isShowing() + ", " + entry.value)
            if (entry.value!!) {
                ComboLog.d("dialog hide:" + entry.key);
                // hide() keeps the dialog alive rather than dismissing it, which is what lets
                // onResume call show() on it later.
                entry.key!!.hide();
            }
        }
        NoticePicHandler.instance.onAppBackground()
    }

    override fun onAppForward() {
        super.onAppForward()
        ComboLog.d("onAppForward")
        NoticeHandler.instance.startServer()
    }

    /**
     * Returns the handler's result as text; any other function name gives an empty string.
     */
    override fun invokeReturn(funcName: String, params: String?): String {
        ComboLog.i("invokeReturn : funcName-->$funcName , params-->$params")
        when (funcName) {
            "notice_show_pop_notice" -> {
                return NoticeHandler.instance.showPopNotice().toString()
            }

            "notice_show_pop_image" -> {
                // Only the exact text "true" passes true, so "TRUE" or null pass false.
                return NoticePicHandler.instance.showPopImage("true" == params).toString()
            }
        }
        return ""
    }

    override fun invoke(funcName: String, params: String?) {
        ComboLog.i("invoke : funcName-->$funcName , params-->$params")
        when (funcName) {
            "notice_show_notice" -> {
                NoticeHandler.instance.open()
            }

            "notice_set_volume" -> {
                WebViewVolume.setWebViewVolume(params)
            }

            "notice_set_notice_url" -> {
                // Passes false explicitly, whereas the set_urls branch of moduleCall uses the
                // method's default second argument.
                NoticeHandler.instance.initUrl(params, false)
            }

            "notice_show_pop_image" -> {
                // Same call as the invokeReturn branch, but the result is dropped.
                NoticePicHandler.instance.showPopImage("true" == params)
            }

            "notice_start_service" -> {
                // Passes true, whereas onAppForward calls startServer with no argument.
                NoticeHandler.instance.startServer(true)
            }

            "notice_close_notice" -> {
                NoticeHandler.instance.closeNotice()
            }
        }
    }

    override fun moduleCall(fromModuleName: String, funcName: String, params: String?) {
        when (funcName) {
            "enter_game" -> if (NoticePicHandler.instance.isOpen) {
                NoticePicHandler.instance
                    .downloadPic { NoticeHandler.instance.hasPopNotice() }
            } else {
                NoticeHandler.instance.hasPopNotice()
            }

            "set_server_id" -> {
                NoticeHandler.instance.setServerId()
            }

            "logout" -> {
                // Logout clears the cached auth key map directly, while level_up goes through
                // clearAuthKey.
                NoticeHandler.instance.cacheAuthKeyMap.clear()
            }

            "set_game_config" -> {
                NoticeHandler.instance.setGameConfig(params)
            }

            "level_up" -> {
                NoticeHandler.instance.clearAuthKey()
            }

            "set_urls" -> {
                NoticeHandler.instance.initUrl(params)
            }

            "set_pic_switch" -> {
                // toBoolean ignores case, so "True" gives true here, while the "true" == params
                // checks above would give false; null gives false.
                NoticePicHandler.instance.isOpen = params?.toBoolean() ?: false
            }
        }
    }

    override fun moduleCallReturn(funcName: String, params: String?): String {
        return "";
    }

    override fun onPause() {

    }

    override fun onResume() {
        // Mirrors onAppBackground: only entries flagged true are shown again.
        for (entry in NoticeHandler.instance.dialogCache.entries) {
            ComboLog.d(
                "onResume:" + entry.key + ", " + entry.key!!
                    .isShowing() + ", " + entry.value
            )
            if (entry.value!!) {
                ComboLog.d("dialog show");
                // Posting to the main handler runs show() on the main thread after onResume has
                // returned.
                NoticeHandler.instance.mMainHandler.post(
                    Runnable { entry.key!!.show() }
                )
            }
        }
        NoticePicHandler.instance.onResume()
    }

    override fun onDestroy() {
        // Stops only the server and does not dismiss cached dialogs.
        NoticeHandler.instance.stopServer()
    }

    override fun onStart() {

    }

    override fun onStop() {

    }

    override fun onRestart() {

    }

    override fun onNewIntent(intent: Intent) {

    }

    override fun onSaveInstanceState(outState: Bundle) {

    }

    override fun onConfigurationChanged(newConfig: Configuration) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
    }

    override fun onBackPressed() {

    }
}
