/*
 * Routes string-named calls from the host framework and from other modules to ShareHandler, and
 * hands permission and activity results to PermissionUtils. The invoke name "share_game_init"
 * initialises the handler with the application of the current SDKConfig activity. The invoke name
 * "share_share" and the module call "share" both forward to ShareHandler.share. Unknown names are
 * ignored, the lifecycle hooks do nothing, and both return-value variants return an empty string.
 */
package com.torvinor.module.share

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.torvinor.framework.base.BaseModule
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.utils.PermissionUtils

object ShareModule : BaseModule() {

    override fun init() {

    }

    override fun invoke(funcName: String, params: String?) {
        ComboLog.i("invoke funcName $funcName params $params")
        when (funcName) {
            "share_game_init" -> {

                // The !! throws if SDKConfig holds no activity, so this call needs an activity to
                // have been set first.
                ShareHandler.instance.init(SDKConfig.instance.activity!!.application)
            }
            "share_share" -> {
                // An empty source module name is passed here, with funcName "share_share".
                ShareHandler.instance.share("", funcName, params)
            }
        }
    }

    override fun moduleCall(fromModuleName: String, funcName: String, params: String?) {
        ComboLog.i("module call , from module name -> $fromModuleName,func name -> $funcName,params -> $params")
        when (funcName) {
            "share" -> {
                // Unlike invoke, this passes the real caller module name, with funcName "share".
                ShareHandler.instance.share(fromModuleName, funcName, params)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>?, grantResults: IntArray?) {
        // Uses the current SDKConfig activity, so it throws the same way as share_game_init when
        // no activity is set.
        PermissionUtils.onRequestPermissionsResult(SDKConfig.instance.activity!!, requestCode, permissions, grantResults);
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        PermissionUtils.onActivityResult(SDKConfig.instance.activity!!, requestCode, resultCode, data);
    }

    override fun attachBaseContext(context: Context, params: String?) {
    }

    override fun appOnCreate(app: Application) {
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
    }

    override fun onNewIntent(intent: Intent?) {
    }

    override fun onSaveInstanceState(outState: Bundle?) {
    }

    override fun onRestart() {
    }

    override fun onStart() {
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun onStop() {
    }

    override fun onDestroy() {
    }

    override fun onBackPressed() {
    }

    /**
     * Returns an empty string for every funcName.
     */
    override fun invokeReturn(funcName: String, params: String?): String {
        return ""
    }

    override fun moduleCallReturn(funcName: String, params: String?):String {
        return ""
    }

    override fun setDevParams(params: String) {
        /* Not to use */
    }
}
