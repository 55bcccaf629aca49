/*
 * Singleton module that passes attachBaseContext, init, invoke and invokeReturn straight to
 * InfoModuleHandler.instance. It leaves every other lifecycle hook and moduleCall empty, and
 * moduleCallReturn returns an empty string. The module therefore answers only direct invoke calls,
 * and all of its state lives in the handler.
 */
package com.torvinor.framework.module.info

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

import com.torvinor.framework.base.BaseModule

object InfoModule : BaseModule() {
    override fun attachBaseContext(context: Context, params: String?) {
        InfoModuleHandler.instance.attachBaseContext(context, params)
    }

    override fun init() {
        InfoModuleHandler.instance.init()
    }

    override fun invokeReturn(funcName: String, params: String?): String {
        return InfoModuleHandler.instance.invokeReturn(funcName,params)
    }

    override fun invoke(funcName: String, params: String?) {
        InfoModuleHandler.instance.invoke(funcName,params)
    }

    /**
     * Nothing happens here: attachBaseContext fills BaseInfo and the current config, and init
     * initialises BaseInfo with the activity.
     */
    override fun appOnCreate(app: Application) {}
    override fun onStart() {}
    override fun onResume() {}
    override fun onPause() {}
    override fun onStop() {}
    override fun setDevParams(params: String) {}
    override fun onConfigurationChanged(newConfig: Configuration?) {}
    override fun onDestroy() {}
    override fun onSaveInstanceState(outState: Bundle?) {}
    override fun onBackPressed() {}
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>?,
        grantResults: IntArray?
    ) {
    }

    override fun onNewIntent(intent: Intent?) {}
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    override fun onRestart() {}
    override fun moduleCall(
        fromModuleName: String,
        funcName: String,
        params: String?
    ) {
    }

    /**
     * Gives an empty string for any funcName because cross-module requests are not served here.
     */
    override fun moduleCallReturn(funcName: String, params: String?): String {
        return ""
    }
}
